package tv.athena.live.beauty.component.negative

import android.os.Looper
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.beauty.MiaoYanStatisticsReportProvider
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.OnStatisListener
import com.yy.hiidostatis.api.StatisOption
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.stats.StatsCollector
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.drawCameraFrame
import tv.athena.live.beauty.startBeautyService
import tv.athena.live.beauty.testBeautyConfig

/**
 * The negative-feedback component as a host turns it on: while the camera previews, a dirty lens that the engine keeps
 * finding in the frames for three seconds shows its tip, and the tip's showing is reported through the host's
 * statistics provider to the statistics collector.
 */
@RunWith(RobolectricTestRunner::class)
class NegativeComponentTest {

    private val collector = StatsCollector()

    @After
    fun tearDown() {
        OrangeFilterEngine.scene = OrangeFilterEngine.Scene()
        collector.stop()
    }

    @Test
    fun aDirtyLensIsToldAndReported() {
        val sdk = HiidoSDK.instance()
        sdk.setOptions(HiidoSDK.Options().apply { serverMode = 0; testServer = collector.url() })
        sdk.initialize(RuntimeEnvironment.getApplication(), StatisOption().apply { appkey = "app-key" }, OnStatisListener { 1L })
        sdk.setEnabled(true)
        val config = testBeautyConfig(reports = MiaoYanStatisticsReportProvider())
        config.components!!.add(INegativeComponentApi::class.java)
        val service = startBeautyService(config)
        OrangeFilterEngine.scene = OrangeFilterEngine.Scene().apply {
            faces.add(floatArrayOf(0.3f, 0.3f, 0.4f, 0.4f))
            blur = 0
            corner = 0
            score = 0.9f
        }

        // the identifiers read a frame at most every half second: frames come for three seconds and a bit
        fun frames(seconds: Long) = repeat((seconds * 2 + 1).toInt()) {
            drawCameraFrame()
            awaitMain(5) { false }
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        frames(1)
        assertTrue("a short blur is not told", ShadowToast.shownToastCount() == 0)
        frames(3)
        awaitMain(100) { ShadowToast.shownToastCount() > 0 }
        assertEquals("镜头可能有污渍，擦一擦画面更清晰", ShadowToast.getTextOfLatestToast())

        val end = System.currentTimeMillis() + 15000
        var reports = collector.await(1, 15000)
        while (reports.none { it["eid"] == "bty50101" } && System.currentTimeMillis() < end) {
            reports = collector.await(reports.size + 1, end - System.currentTimeMillis())
        }
        val report = reports.single { it["eid"] == "bty50101" }
        assertEquals("dirty", report["label"])
        assertTrue(report["prop"]!!.contains("33554534"))
        service.destroy()
    }
}
