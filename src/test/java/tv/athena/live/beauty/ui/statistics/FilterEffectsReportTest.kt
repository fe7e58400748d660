/*
 * Builds a service whose statistics provider is a java.lang.reflect.Proxy and takes its component
 * context through reflection on the private field. The context is wrapped in a
 * BeautyStatisticsReport with a false flow. A CommonEffect whose start time is one minute back is
 * passed to reportFilterEffects with isApply false. The single "0012" event must carry that start
 * time as bgn_time.
 */
package tv.athena.live.beauty.ui.statistics

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.LiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.testBeautyConfig
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.videoeffect.api.EffectFile

/**
 * The beauty statistics for the filters in use, sent to the host's statistics provider as the beauty component
 * reports them (reportFilterEffects): a stop tells how long the current filter was on.
 */
@RunWith(RobolectricTestRunner::class)
class FilterEffectsReportTest {

    /**
     * Each recorded reportEvent call is kept as its event name paired with its map, in call order.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Map<*, *>?>>()
    /**
     * The handler answers every interface method with null and records only reportEvent. It takes
     * args[1] as the event name and args[2] as the map and ignores args[0].
     */
    private val reports = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IStatisticsReportProvider::class.java)) { _, m, args ->
        if (m.name == "reportEvent") events.add(args[1] as String to args[2] as Map<*, *>?)
        null
    } as IStatisticsReportProvider

    @Test
    fun aStopReportsTheTimeTheFilterWasOn() {
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!
            .createLiveBeautyService(testBeautyConfig(reports = reports))
        val components = LiveBeautyService::class.java.getDeclaredField("componentContext")
            .apply { isAccessible = true }.get(service) as BeautyComponentContext
        val report = BeautyStatisticsReport(components, MutableStateFlow(false))

        // the user chose the Pink filter a minute ago
        val pink = FilterEffect.CommonEffect(71, "Pink", EffectFile("/effects/71", displayName = "Pink"))
        // This is now minus 60_000 ms. bgn_time is compared with this exact millisecond value as a
        // decimal string, so any rounding or fresh clock read would fail the check.
        val chosenAt = System.currentTimeMillis() - 60_000
        pink.setStartTime(chosenAt)

        // isApply false with no second filter takes the stop path, which reports the current
        // filter's on time.
        reportFilterEffects(report, pink, null, isApply = false, forceInLiving = false)

        // single fails the test if there are zero or several "0012" events, so the stop is
        // reported exactly once.
        val stop = events.single { it.first == "0012" }.second!!
        assertEquals(chosenAt.toString(), stop["bgn_time"])
        service.destroy()
    }
}
