package tv.athena.live.beauty

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLES20
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.R
import com.yy.dorlania.beauty.AthThunderEngineImpl
import com.yy.dorlania.preview.new_.BeautyGLSurfaceView
import com.yy.dorlania.preview.new_.CameraHelper
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.mobile.util.perf.CommonPref
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import tv.athena.core.axis.Axis
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.AbsLiveBeautyConfig
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.IWebLoadProvider
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.videoeffect.api.bean.EffectTexture

/** A host provider that a test does not exercise: every call does nothing. */
inline fun <reified T> ignoring(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

/**
 * The settings a host hands to the beauty service in the tests: a test environment, with the given HTTP, download and
 * image upload and statistics providers, in the given beauty [mode].
 */
fun testBeautyConfig(
    http: IHttpRequestProvider = ignoring(),
    downloader: IFileDownloadProvider = ignoring(),
    localUserConfig: Boolean? = null,
    upload: IImageUploadProvider? = null,
    reports: IStatisticsReportProvider = ignoring(),
    mode: BeautyMode = BeautyMode.YY,
): AbsLiveBeautyConfig = object : AbsLiveBeautyConfig() {
    override val context: Context = RuntimeEnvironment.getApplication()
    override val hostName = "dorlania"
    override val beautyMode = mode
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
    override val statisticsReportProvider: IStatisticsReportProvider = reports
    override val imageUploadProvider: IImageUploadProvider? = upload
    override val imageLoadProvider: IImageLoadProvider = ignoring()
    override val bottomDialogAnimationStyle = 0
    override val landscapeDialogAnimationStyle = 0
    override val useLocalUserConfig: Boolean? = localUserConfig
}

/**
 * The effect-catalogue server's file host on 127.0.0.1: every path answers one effect package, whose zip holds the
 * package's effect list and one engine filter of [filterType] with a [param] parameter (or the [filter] given whole),
 * with the [other] files given; [onRequest] hears each path asked for.
 */
fun filterPackageServer(
    filterType: String = "filter", param: String = "Intensity",
    filter: String = """{"type":"$filterType","params":[{"name":"$param","val":0.5,"min":0,"max":1}]}""",
    other: Map<String, String> = emptyMap(),
    onRequest: (String) -> Unit = {},
): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            onRequest(exchange.requestURI.path)
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use {
                it.putNextEntry(ZipEntry("effectconfig.conf"))
                it.write("""{"effectList":["effect0.ofeffect"]}""".toByteArray())
                it.closeEntry()
                it.putNextEntry(ZipEntry("effect0.ofeffect"))
                it.write("""{"filters":[$filter]}""".toByteArray())
                it.closeEntry()
                other.forEach { (name, text) -> it.putNextEntry(ZipEntry(name)); it.write(text.toByteArray()); it.closeEntry() }
            }
            exchange.sendResponseHeaders(200, zip.size().toLong())
            exchange.responseBody.use { it.write(zip.toByteArray()) }
        }
        start()
    }

/** The effect-catalogue server on 127.0.0.1: every path answers filter 71 in the common filter group, its package on [files]. */
fun filterCatalogueServer(files: HttpServer): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = """{"code":0,"msg":"ok","data":${filterGroup("http://127.0.0.1:${files.address.port}/71.zip")}}"""
                .toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

/** The catalogue's group of filter 71 ("Pink"), the common filter group, its package at [packageUrl]. */
fun filterGroup(packageUrl: String) =
    """[{"id":7,"bid":"beautyfilter","name":"Filters","typeName":"filter",
    "emoticons":[{"id":71,"orderNo":1,"url":"$packageUrl","name":"Pink","md5":"m71","operationType":0}]}]"""

/**
 * The host's HTTP provider in front of the effect catalogue: every GET answers the catalogue's [groups] (a JSON array),
 * or, given a catalogue [type], a GET for that type does and the others answer an empty list; POSTs fail.
 * [onGet] hears each url asked for.
 */
fun catalogueHttp(groups: String, type: String? = null, onGet: (String) -> Unit = {}): IHttpRequestProvider = object : IHttpRequestProvider {
    override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
        onGet(url)
        callback?.onSuccess("""{"code":0,"msg":"ok","data":${if (type == null || url.contains(type)) groups else "[]"}}""")
    }
    override fun postRequest(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?) =
        callback?.onFailed(-1) ?: Unit
    override fun postRequest(url: String, header: Map<String, String>?, body: Map<String, String>?, callback: IHttpCallback?) =
        callback?.onFailed(-1) ?: Unit
    override fun isNetworkAvailable() = true
}

/** Runs the main looper in 10 ms steps (at most [steps] of them) until [done] holds. */
fun awaitMain(steps: Int, done: () -> Boolean) {
    repeat(steps) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** The host's beauty service over [config], with the camera's render producers up. */
fun startBeautyService(config: AbsLiveBeautyConfig): ILiveBeautyService =
    Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config).also {
        (Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl).initRenderProducers()
    }

/**
 * A panel as the camera screen opens it: the host's beauty service with the one [component] turned on, over the
 * catalogue [http], the package downloader (and the image [upload]) and the user's config kept on the device; the
 * camera's render producers up; [open] shows the component's panel on a new screen. Gives the service and the screen.
 */
fun <T : IComponentApi> showBeautyPanel(
    component: Class<T>,
    http: IHttpRequestProvider,
    upload: IImageUploadProvider? = null,
    mode: BeautyMode = BeautyMode.YY,
    open: T.(PanelShowParams) -> Unit,
): Pair<ILiveBeautyService, FragmentActivity> {
    val config = testBeautyConfig(http = http, downloader = DefaultFileDownloadProvider(), localUserConfig = true, upload = upload, mode = mode)
    config.components!!.add(component)
    val service = startBeautyService(config)
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    service.getBeautyComponentApi(component).open(PanelShowParams(activity.supportFragmentManager))
    return service to activity
}

/**
 * The camera screen's GL thread draws a camera frame through the beauty engine (Robolectric runs no GL thread); the
 * engine's detectors read it as the stand-in engine's scene describes it.
 */
fun drawCameraFrame() {
    val texture = EffectTexture(1, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA, 720, 1280)
    (Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl).dispatchDraw(texture, texture)
}

/** The panels' dialog windows are not laid out here: the [list]'s row at [position] is bound as on screen and tapped. */
fun tapRow(list: RecyclerView, position: Int) {
    @Suppress("UNCHECKED_CAST") val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    rows.createViewHolder(list, rows.getItemViewType(position)).also { rows.bindViewHolder(it, position) }.itemView.performClick()
}

/** The activity's fragments with all their child fragments. */
fun allFragments(activity: FragmentActivity): List<Fragment> {
    fun walk(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { walk(it) }
    return activity.supportFragmentManager.fragments.flatMap { walk(it) }
}

/**
 * What the beauty camera screen needs before it opens: the camera allowed, a front camera, consent given, user 42
 * signed in, and a developer build's host setting pointing the beauty SDK's catalogue at [catalogue] on this machine.
 */
fun prepareCameraScreen(catalogue: HttpServer) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy()
    shadowOf(Looper.getMainLooper()).idle()
    LoginUtil.getLoginUidFlow().value = 42L
    BasicConfig.getInstance().setDebuggable(true)
    val host = "http://127.0.0.1:${catalogue.address.port}"
    CommonPref.getInstance().putString("PREF_DOMAIN_BEAUTY_SDK", "$host/ovo,$host/publess")
}

/**
 * The camera screen's GL thread hands its camera the preview texture (Robolectric runs no GL thread): the preview
 * starts, and with it the camera's render thread (which starts the engine's render). Gives the screen's camera.
 */
fun startCameraPreview(screen: Activity): CameraHelper {
    val preview = screen.findViewById<ViewGroup>(R.id.rl_preview_root)
    fun views() = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<BeautyGLSurfaceView>()
    awaitMain(1000) { views().isNotEmpty() }
    return views().single().cameraHelper.also { it.initSurfaceTexture(SurfaceTexture(1)) }
}
