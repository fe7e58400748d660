package tv.athena.live.beauty.component.beauty

import com.cydaria.stub.OrangeFilterEngine
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.beauty.AthThunderEngineImpl
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.testBeautyConfig

/**
 * The beauty component as the camera screen turns it on (BeautyManager's component list): a user's saved
 * formula names a catalogue filter at a strength; when the component restores the user's config, the filter
 * is downloaded from the catalogue server and the effects engine draws it at that strength.
 */
@RunWith(RobolectricTestRunner::class)
class BeautyComponentTest {

    /** The effect-catalogue server's file host: one filter effect with an Intensity parameter. */
    private val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use {
                it.putNextEntry(ZipEntry("effectconfig.conf"))
                it.write("""{"effectList":["effect0.ofeffect"]}""".toByteArray())
                it.closeEntry()
                it.putNextEntry(ZipEntry("effect0.ofeffect"))
                it.write("""{"filters":[{"type":"filter","params":[{"name":"Intensity","val":0.5,"min":0,"max":1}]}]}""".toByteArray())
                it.closeEntry()
            }
            exchange.sendResponseHeaders(200, zip.size().toLong())
            exchange.responseBody.use { it.write(zip.toByteArray()) }
        }
        start()
    }

    /** The host's HTTP provider: the catalogue lists filter 71 in the common filter group. */
    private val http = object : IHttpRequestProvider {
        override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
            callback?.onSuccess(
                """{"code":0,"msg":"ok","data":[{"id":7,"bid":"beautyfilter","name":"Filters","typeName":"filter",
                "emoticons":[{"id":71,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/71.zip","name":"Pink","md5":"m71","operationType":0}]}]}"""
            )
        }
        override fun postRequest(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?) =
            callback?.onFailed(-1) ?: Unit
        override fun postRequest(url: String, header: Map<String, String>?, body: Map<String, String>?, callback: IHttpCallback?) =
            callback?.onFailed(-1) ?: Unit
        override fun isNetworkAvailable() = true
    }

    @After
    fun tearDown() = files.stop(0)

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
    }

    @Test
    fun theSavedFilterIsRestoredAndDrawnAtItsStrength() {
        // the host's PB channel (HydraDelegate) is not started here: the user config is the one saved on the device
        val config = testBeautyConfig(http = http, downloader = DefaultFileDownloadProvider(), localUserConfig = true)
        config.components!!.add(IBeautyComponentApi::class.java)
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        assertNotNull(service.getBeautyComponentApi(IBeautyComponentApi::class.java))
        // the camera's GL context is up: the host engine starts its render producers
        (Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl).initRenderProducers()

        val skin = JSONObject().put("kUserDefaultFilterID", "71").put("kUserDefaultFilterIntensityValue", 0.8)
            .put("kUserDefaultFilterType", "0")
        val formula = JSONObject()
            .put("yyData", JSONObject().put("data", JSONObject().put("kSkinBeautyConfigKey", skin).toString()))
            .put("lastBeautyVersion", "2")
        // the service starts by reading the stored user config (none) into the component; the host's formula comes after
        idleUntil { ShadowLog.getLogsForTag("BeautyComponentViewModel").any { it.msg == "[parseUserConfig]" } }
        assertEquals(0, runBlocking { service.updateUserConfig(formula.toString(), false) })

        // the host asks to recover until the component listens (the event is not replayed to later listeners)
        var tries = 0
        idleUntil {
            if (tries++ % 25 == 0) service.forceRecoverLocalConfig(true)
            OrangeFilterEngine.effects.values.any { it.resDir.contains("71") && it.params["0:Intensity"] == 0.8f }
        }
        val drawn = OrangeFilterEngine.effects.values.single { it.resDir.contains("71") }
        assertEquals(0.8f, drawn.params["0:Intensity"])
        service.destroy()
    }
}
