package tv.athena.live.beauty.ui

import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.beauty.AthThunderEngineImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.LiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.testBeautyConfig
import tv.athena.live.beauty.ui.business.effect.data.loadCommonEffect
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.FilterStyleEffectRender
import tv.athena.live.beauty.ui.newui.utils.BeautyProgressCache

/**
 * The filter panel's data and render over the live beauty service, joined as the beauty component builds them:
 * a chosen catalogue filter is downloaded from the catalogue server, unzipped and parsed, and the engine draws it at the chosen strength.
 */
@RunWith(RobolectricTestRunner::class)
class FilterPanelRenderTest {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val downloads = mutableListOf<String>()

    /** The effect-catalogue server: its zip holds the package's effect list and one filter effect with an Intensity parameter. */
    private val server = filterPackageServer { downloads += it }

    /** The host's downloader, as BeautyManager hands it to the beauty service. */
    private val downloader = DefaultFileDownloadProvider()

    private val config = testBeautyConfig(downloader = downloader)

    @After
    fun tearDown() {
        scope.cancel()
        server.stop(0)
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
    }

    @Test
    fun aChosenFilterIsDrawnByTheEngineAtItsStrength() {
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        val components = LiveBeautyService::class.java.getDeclaredField("componentContext")
            .apply { isAccessible = true }.get(service) as BeautyComponentContext
        val commonService = components.getCommonService()
        val videoEffects = commonService.getVideoEffectService()

        // as BeautyComponentViewModel builds the filter panel's repository and render
        val progress = MutableStateFlow<BeautyProgressCache?>(BeautyProgressCache(scope, commonService))
        val filters = FilterEffectRepository(scope, null, progress, components)
        FilterStyleEffectRender(scope, videoEffects, filters, progress)

        // the camera's GL context is up: the host engine starts its render producers
        (Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl).initRenderProducers()

        val url = "http://127.0.0.1:${server.address.port}/71.zip"
        val pink = ServerEffect(
            71, 1, null, null, url, null, null, "Pink", "m71", null, null, "1", 0, null, null,
            expandJson = null
        )
        val chosen = runBlocking { pink.loadCommonEffect(videoEffects, downloader) }!!
        filters.updateCommonFilterEffect(chosen, 0.8f)

        idleUntil { OrangeFilterEngine.effects.values.any { it.params["0:Intensity"] == 0.8f } }
        assertEquals(listOf("/71.zip"), downloads)
        val drawn = OrangeFilterEngine.effects.values.single { it.resDir.contains("71") }
        assertEquals(0.8f, drawn.params["0:Intensity"])
        service.destroy()
    }
}
