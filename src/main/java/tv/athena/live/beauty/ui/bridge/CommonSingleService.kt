/*
 * One shared instance behind many top-level accessors answers the panels' questions about the
 * host: the app context through the shared SafeContextWrapper, the current screen configuration,
 * toasts through one ToastService, and debug flags from the application info. Orientation can be
 * read once with isLandscape or followed through getLandscapeFlow, which hooks a configuration
 * callback on the application context on first use. The layout-mode queries return the landscape
 * answer, so they change together with the orientation.
 */
package tv.athena.live.beauty.ui.bridge

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.view.View
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.bridge.environment.IEnvironmentService
import tv.athena.live.beauty.ui.bridge.rumtime.IAppRuntime
import tv.athena.live.beauty.ui.bridge.toast.ToastService
import tv.athena.live.beauty.utils.SafeContextWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * The beauty panels' bridge to the host app: its context, toasts, the device and the screen orientation.
 * The panels switch to their landscape layout (vertical lists, grids, compact items, immersive dialogs) when
 * the screen is in landscape; the layout questions below all ask that under the names their callers use.
 */
class CommonSingleService : IAppRuntime, IEnvironmentService {

    /**
     * The only ToastService this class hands out; every toast accessor returns it.
     */
    private val toast = ToastService()

    /**
     * The JvmName keeps this getter from clashing on the JVM with getSafeContextWrapper() below.
     */
    @get:JvmName("safeContextWrapperValue")
    val safeContextWrapper: SafeContextWrapper
        get() = tv.athena.live.beauty.utils.safeContextWrapper

    fun getSafeContextWrapper(): SafeContextWrapper = safeContextWrapper

    fun contextProvider(): SafeContextWrapper = safeContextWrapper

    /**
     * When the wrapper holds no context these throw a NullPointerException rather than returning
     * null.
     */
    fun getContextProvider(): Context = safeContextWrapper.getContext()!!

    fun getAppProvider(): Context = safeContextWrapper.getContext()!!

    /**
     * Null when the wrapper has no resources; the queries below then answer false, or a width of
     * 0.
     */
    private fun configuration(): Configuration? = safeContextWrapper.getResources()?.configuration

    override fun isLandscape(): Boolean = configuration()?.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Null until the first getLandscapeFlow call seeds it.
     */
    private val landscapeFlow = MutableStateFlow<Boolean?>(null)
    private var landscapeCallbackRegistered = false

    /**
     * Synchronized so two first callers cannot both register the callback.
     */
    @Synchronized
    fun getLandscapeFlow(): StateFlow<Boolean?> {
        if (!landscapeCallbackRegistered) {
            val appContext = safeContextWrapper.getContext()?.applicationContext
            // Without a context nothing is registered and the flag stays false, so a later call
            // tries again; the flow still gets the current orientation below.
            if (appContext != null) {
                appContext.registerComponentCallbacks(object : ComponentCallbacks {
                    override fun onConfigurationChanged(newConfig: Configuration) {
                        // Every configuration change writes the value, orientation or not;
                        // StateFlow ignores it when unchanged.
                        landscapeFlow.value = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    }

                    override fun onLowMemory() {}
                })
                landscapeCallbackRegistered = true
            }
        }
        // Refreshed on every call so a late subscriber sees the present orientation even if no
        // callback has fired.
        landscapeFlow.value = isLandscape()
        return landscapeFlow
    }

    /**
     * A smallest width of 600 dp or more counts as a tablet; a 411 dp phone does not.
     */
    fun isTablet(): Boolean = (configuration()?.smallestScreenWidthDp ?: 0) >= 600

    fun isPad(): Boolean = isTablet()

    fun isRtlLayout(): Boolean = configuration()?.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun isEnabled(): Boolean = isLandscape()
    fun isSingleServiceEnabled(): Boolean = isLandscape()
    fun isGridStyle(): Boolean = isLandscape()
    fun isBeautyGridMode(): Boolean = isLandscape()
    fun isDenseGrid(): Boolean = isLandscape()
    fun isVerticalList(): Boolean = isLandscape()
    fun isCompactMode(): Boolean = isLandscape()
    fun isCompactLayout(): Boolean = isLandscape()
    fun isFixedItemWidth(): Boolean = isLandscape()
    fun isForceAdjustMode(): Boolean = isLandscape()
    fun needAdjustRootOffset(): Boolean = isLandscape()
    fun isImmersiveEnabled(): Boolean = isLandscape()
    fun useNewLayout(): Boolean = isLandscape()

    /**
     * Duration 0 is Toast.LENGTH_SHORT; ToastService shows every value other than LENGTH_LONG as
     * short.
     */
    @JvmOverloads
    fun showToast(text: String?, duration: Int = 0) = toast.showToast(text, duration)

    fun toastService(): ToastService = toast

    /**
     * Read from the host's ApplicationInfo flags on each access; isDevelopingPackage gives the
     * same answer.
     */
    override val isDebuggable: Boolean
        get() = (safeContextWrapper.getApplicationInfo().flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

    override val isDevelopingPackage: Boolean
        get() = isDebuggable
}

/**
 * Created with this file's top-level class; every accessor below returns this one object.
 */
private val service = CommonSingleService()

fun commonSingleService(): CommonSingleService = service
fun getCommonSingleService(): CommonSingleService = service
fun commonService(): CommonSingleService = service
fun getCommonService(): CommonSingleService = service
fun getScreenOrientationService(): CommonSingleService = service
fun getDeviceService(): CommonSingleService = service
fun getBeautyUiConfig(): CommonSingleService = service

/**
 * The JvmName avoids a JVM clash with getAppRuntime() declared below.
 */
@get:JvmName("appRuntimeValue")
val appRuntime: IAppRuntime
    get() = service

fun getAppRuntime(): IAppRuntime = service

/**
 * The JvmName avoids a JVM clash with getToastService() declared below.
 */
@get:JvmName("toastServiceValue")
val toastService: ToastService
    get() = service.toastService()

fun getToastService(): ToastService = service.toastService()

fun commonToastService(): ToastService = service.toastService()
