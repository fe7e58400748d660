package tv.athena.live.beauty

import android.content.Context
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import tv.athena.live.api.IAthLiveRoom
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

/** A host provider that a test does not exercise: every call does nothing. */
inline fun <reified T> ignoring(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

/** The settings a host hands to the beauty service in the tests: a test environment, with the given HTTP and download providers. */
fun testBeautyConfig(
    http: IHttpRequestProvider = ignoring(),
    downloader: IFileDownloadProvider = ignoring(),
    localUserConfig: Boolean? = null,
): AbsLiveBeautyConfig = object : AbsLiveBeautyConfig() {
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
    override val fileDownloadProvider: IFileDownloadProvider = downloader
    override val httpRequestProvider: IHttpRequestProvider = http
    override val statisticsReportProvider: IStatisticsReportProvider = ignoring()
    override val imageUploadProvider: IImageUploadProvider? = null
    override val imageLoadProvider: IImageLoadProvider = ignoring()
    override val bottomDialogAnimationStyle = 0
    override val landscapeDialogAnimationStyle = 0
    override val useLocalUserConfig: Boolean? = localUserConfig
}
