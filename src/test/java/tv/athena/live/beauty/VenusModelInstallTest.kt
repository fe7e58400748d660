package tv.athena.live.beauty

import android.content.Context
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.AbsLiveBeautyConfig
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.IWebLoadProvider
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.venus.VenusHandleCore

/** The venus face models that the beauty service installs from the app's assets when a host starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VenusModelInstallTest {

    private inline fun <reified T> ignoring(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private val config = object : AbsLiveBeautyConfig() {
        override val context: Context = RuntimeEnvironment.getApplication()
        override val hostName = "dorlania"
        override val beautyMode = BeautyMode.YY
        override val venusAssetsPath = "vn2"
        override val venuesDirPath = ""
        override val hdid = "hdid"
        override val uid: Long? = 1L
        override val liveRoom: IAthLiveRoom? = null
        override val isDebuggable = true
        override val isDevelopingPackage = true
        override val env: BeautyEnv = BeautyEnv.TEST(ovoBaseUrl = "http://127.0.0.1:1/ovo")
        override val clientVersion = "1.0.0"
        override val renderEffectEnable = true
        override val restoreLastEffectEnable = true
        override val logDelegate: ILogDelegate? = null
        override val vn2ABValue = 0
        override val isSupportOvoSvc = false
        override val webLoadProvider: IWebLoadProvider = ignoring()
        override val fileDownloadProvider: IFileDownloadProvider = ignoring()
        override val httpRequestProvider: IHttpRequestProvider = ignoring()
        override val statisticsReportProvider: IStatisticsReportProvider = ignoring()
        override val imageUploadProvider: IImageUploadProvider? = null
        override val imageLoadProvider: IImageLoadProvider = ignoring()
        override val bottomDialogAnimationStyle = 0
        override val landscapeDialogAnimationStyle = 0
        override val useLocalUserConfig: Boolean? = null
    }

    @Test
    fun startingTheServiceCopiesTheVenusModelsFromTheAssetsAndMarksThemReady() {
        val installed = File(config.context.filesDir, "orangefilter/venus_model_config.json")
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        val deadline = System.currentTimeMillis() + 5000
        while (VenusHandleCore.status != VenusHandleCore.VenuesResourceStatus.READY && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals(VenusHandleCore.VenuesResourceStatus.READY, VenusHandleCore.status)
        assertTrue(installed.exists())
        assertEquals("1", org.json.JSONObject(installed.readText()).optString("version"))
        service.destroy()
    }
}
