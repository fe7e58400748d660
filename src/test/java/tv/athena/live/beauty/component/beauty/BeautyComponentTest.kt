package tv.athena.live.beauty.component.beauty

import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.beauty.AthThunderEngineImpl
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
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.filterGroup
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.testBeautyConfig

/**
 * The beauty component as the camera screen turns it on (BeautyManager's component list): a user's saved
 * formula names a catalogue filter at a strength; when the component restores the user's config, the filter
 * is downloaded from the catalogue server and the effects engine draws it at that strength.
 */
@RunWith(RobolectricTestRunner::class)
class BeautyComponentTest {

    /** The effect-catalogue server's file host: one filter effect with an Intensity parameter. */
    private val files = filterPackageServer()

    /** The host's HTTP provider: the catalogue lists filter 71 in the common filter group. */
    private val http = catalogueHttp(filterGroup("http://127.0.0.1:${files.address.port}/71.zip"))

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
