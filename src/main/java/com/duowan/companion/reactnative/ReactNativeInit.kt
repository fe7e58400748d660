/*
 * w runs once, guarded by the volatile initialized flag, and its order matters. Logging, JS
 * bridges and routes are set up and the activity tracker is registered before YYReactNativeSdk is
 * built, and the RxBus subscriptions come last. runAsyncInit reads initialized on its own thread
 * and the foreground handler reads it too; both do nothing before w runs. pluginDownloadLiveData
 * is posted from the bundle listener, and liveActivities is guarded by locking on itself. The
 * login events feed loginStateProxy, which the SDK reads.
 */
package com.duowan.companion.reactnative

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.duowan.companion.reactnative.okhttp.RnCommonParametersInterceptor
import com.duowan.companion.reactnative.utils.RLogImpl
import com.duowan.companion.reactnative.yyp.RnYYPBridgeCreator
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs
import com.yy.mobile.foreground.IForeBackgroundClient_onFore2background_EventArgs
import com.yy.mobile.mediaplayer.MediaPlayerReactPackage
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.reactnative.bundlemanager.BundleUpgradeStrategy
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUpdateListener
import com.yy.mobile.reactnative.manager.YYReactNativeSdk
import com.yy.mobile.reactnative.manager.config.Config
import com.yy.mobile.reactnative.manager.config.IActivityProxy
import com.yy.mobile.reactnative.manager.config.ILoginStateProxy
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule
import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnative.utils.RLogLevel
import com.yy.mobile.reactnativeyyui.YYComponentsReactPackage
import com.yy.mobile.rxbus.RxBus
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Starts the RN container at app start (InitReactNativeTask): the log, the JS bridges, the routes, then
 * YYReactNativeSdk with the bundle server's domain, the proxies (HTTP, activities, login), the built-in entry bundle (id 98) and the
 * app's packages. The entry bundle's download state is kept for the preload.
 */
object ReactNativeInit {
    private const val TAG = "ReactNativeInit"

    /** RN AppId of the project on the bundle server. */
    const val RN_APP_ID = "dorlania"

    /** The entry plugin (the app's biz bundle). */
    const val ENTRY_BUNDLE_ID = 98
    const val COMMON_BUNDLE_ASSET = "assets://common.android.hbc.tar.g"
    const val BIZ_BUNDLE_ASSET = "assets://DorlaNiaRn.biz.android.hbc.tar.g"

    /** Domain of the bundle server (/api/v1/ct/list|check|report); a test points it at its stand-in server. */
    @JvmStatic
    var httpDomain = "https://rn-bundle.example"

    /**
     * Holds no value until the entry bundle's first download starts; postValue lets the listener
     * set it from any thread.
     */
    private val pluginDownloadLiveData = MutableLiveData<Boolean>()
    /**
     * Tracked activities in creation order; every access locks on the list itself.
     */
    private val liveActivities = ArrayList<Activity>()

    /**
     * Volatile so that the rn-async-init thread sees the flag that w set.
     */
    @Volatile
    private var initialized = false

    /**
     * Later calls return at once; context.applicationContext must be an Application, or the cast
     * throws.
     */
    @JvmStatic
    fun w(context: Context, appVersion: String) {
        if (initialized) return
        initialized = true
        val app = context.applicationContext as Application
        // One debuggable value switches RN logging and is also passed to create.
        val debuggable = BasicConfig.getInstance().isDebuggable()
        RLog.setLogImpl(RLogImpl())
        RLogLevel.setEnabled(debuggable)
        RLog.info(TAG, "init appVersion: %s, debuggable: %b", appVersion, debuggable)

        // The bridges are registered before create and init build the SDK.
        YYReactNativeSdk.registerBridge(RnYYPModule::class.java, RnYYPBridgeCreator())
        YYReactNativeSdk.registerBridge(RnJsBridgeModule::class.java, RnJsBridgeCreator())
        // the /YCT/* routes; ARouter is set up before (InitCommonSdkOnCreateTask)
        RNRouteInit.INSTANCE.injectRoute()
        // Registered before init, so activities created from here on are tracked; activities
        // created earlier are not in the list.
        app.registerActivityLifecycleCallbacks(activityTracker)

        // Entry bundle 98 is mapped to the common and biz archives in assets with
        // VERSION_PRIORITY, auto update is on, and the three listed React packages are added.
        YYReactNativeSdk.create(RN_APP_ID, debuggable)
            .setHttpDomain(httpDomain)
            .setVersion(appVersion)
            .setHttpProxy(httpProxy)
            .setActivityProxy(activityProxy)
            .setLoginStateProxy(loginStateProxy)
            .setBuiltInBundles(mapOf(ENTRY_BUNDLE_ID to Config.BuiltInBundleConfig(COMMON_BUNDLE_ASSET, BIZ_BUNDLE_ASSET,
                YYReactNativeLauncher.BuiltInBundleLoadStrategy.VERSION_PRIORITY)))
            .setUpdateListener(updateListener)
            .addReactPackages(listOf(YYReactPackage(), YYComponentsReactPackage(), MediaPlayerReactPackage()))
            .setAutoUpdate(true)
            .init(app)
        // The subscriptions follow init, so their handlers meet a built SDK.
        subscribeEvents()
    }

    /**
     * The Disposables from subscribe are dropped, so these subscriptions are never disposed here;
     * the CheckResult lint is suppressed for that.
     */
    @SuppressLint("CheckResult")
    private fun subscribeEvents() {
        RxBus.getDefault().toObservable(IForeBackgroundClient_onFore2background_EventArgs::class.java)
            .subscribe { onForeToBackground(it) }
        RxBus.getDefault().toObservable(IForeBackgroundClient_onBack2foreground_EventArgs::class.java)
            .subscribe { onBackToForeground(it) }
        RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java)
            .subscribe { onPrivacyAllowed(it) }
        // Login posts the uid and logout posts 0, which isLogin reads as signed out.
        RxBus.getDefault().toObservable(IAuthClient_onLoginSucceed_EventArgs::class.java)
            .subscribe { loginStateProxy.loginState.postValue(it.uid) }
        RxBus.getDefault().toObservable(IAuthClient_onLogout_EventArgs::class.java)
            .subscribe { loginStateProxy.loginState.postValue(0L) }
    }

    /** Work after the start that may wait: the bundle list and the entry bundle's update. */
    @JvmStatic
    fun runAsyncInit() {
        // Does nothing before w has run; the bundle sync covers only the entry bundle.
        if (!initialized) return
        YYRnBundleManager.syncTargetBizBundle(ENTRY_BUNDLE_ID)
    }

    /**
     * May be null; the value comes straight from the SDK for the entry bundle.
     */
    @JvmStatic
    fun getEntryPluginUpgradeStrategy(): BundleUpgradeStrategy? =
        YYReactNativeSdk.getBundleUpgradeStrategy(ENTRY_BUNDLE_ID)

    /** Whether a server version of the entry bundle is unpacked in the cache. */
    @JvmStatic
    fun isPluginDownloaded(): Boolean = YYRnBundleManager.getBundleFile(ENTRY_BUNDLE_ID, true)?.exists() == true

    /** True while the entry bundle downloads; false once it ends, well or not. */
    @JvmStatic
    fun getPluginDownloadLiveData(): MutableLiveData<Boolean> = pluginDownloadLiveData

    /**
     * Only logs the move to the background.
     */
    @JvmStatic
    fun onForeToBackground(event: IForeBackgroundClient_onFore2background_EventArgs) {
        RLog.info(TAG, "onForeToBackground")
    }

    @JvmStatic
    fun onBackToForeground(event: IForeBackgroundClient_onBack2foreground_EventArgs) {
        RLog.info(TAG, "onBackToForeground")
        // Returning to the foreground asks for an entry bundle update with the reason
        // "foreground", but only after w has run.
        if (initialized) YYRnBundleManager.checkUpdateById(ENTRY_BUNDLE_ID, "foreground")
    }

    @JvmStatic
    fun onPrivacyAllowed(event: PrivacyAllowEvent) {
        RLog.info(TAG, "onPrivacyAllowed")
        // Each privacy event starts a new thread; runAsyncInit on that thread returns if w has not
        // run yet.
        Thread({ runAsyncInit() }, "rn-async-init").start()
    }

    /**
     * Only the entry bundle changes pluginDownloadLiveData: true on start, false on success or
     * error. Errors of any bundle are logged.
     */
    private val updateListener = object : BundleUpdateListener {
        override fun onStart(data: RnBundleInfo) {
            if (data.id == ENTRY_BUNDLE_ID) pluginDownloadLiveData.postValue(true)
        }

        override fun onSuccess(data: RnBundleInfo) {
            if (data.id == ENTRY_BUNDLE_ID) pluginDownloadLiveData.postValue(false)
        }

        override fun onError(code: Int, data: RnBundleInfo) {
            RLog.error(TAG, "bundle %d update error %d", data.id, code)
            if (data.id == ENTRY_BUNDLE_ID) pluginDownloadLiveData.postValue(false)
        }
    }

    /**
     * Each call builds a fresh builder with a 15 s connect timeout and 30 s read and write
     * timeouts; the common-parameters interceptor is added only when asked for.
     */
    private val httpProxy = object : IRnHttpProxy {
        override fun createOkHttpClientBuilder(needCommonParamsInterceptor: Boolean): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
            if (needCommonParamsInterceptor) builder.addInterceptor(RnCommonParametersInterceptor())
            return builder
        }
    }

    /** The signed-in uid (0 when none), kept from the login events: the bundle server's requests carry it. */
    private val loginStateProxy = object : ILoginStateProxy {
        // Starts from the uid that is signed in when the object is created, then follows the login
        // events.
        override val loginState = MutableLiveData(LoginUtil.getLoggedUid())

        // A null value or 0 counts as signed out.
        override fun isLogin(): Boolean = (loginState.value ?: 0L) != 0L
    }

    /**
     * Adds activities on create and removes them on destroy, under the list's lock.
     */
    private val activityTracker = object : IActivityProxy.EmptyActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            synchronized(liveActivities) { liveActivities.add(activity) }
        }

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(liveActivities) { liveActivities.remove(activity) }
        }
    }

    private val activityProxy = object : IActivityProxy {
        // The newest tracked activity that is not finishing, or null when there is none.
        override val activity: Activity?
            get() = synchronized(liveActivities) { liveActivities.lastOrNull { !it.isFinishing } }
        // Returns a copy made under the lock, so callers can iterate it without holding the lock.
        override val activities: List<Activity>?
            get() = synchronized(liveActivities) { ArrayList(liveActivities) }
    }
}
