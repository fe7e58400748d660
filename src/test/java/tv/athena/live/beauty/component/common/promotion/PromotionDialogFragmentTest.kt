package tv.athena.live.beauty.component.common.promotion

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.yy.dorlania.R
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.promotion.statistics.PromotionStatisticsReport
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.startBeautyService
import tv.athena.live.beauty.testBeautyConfig

/**
 * The SDK's promotion dialog (no manager of this build opens it): it shows a face effect that the catalogue gives;
 * its close button reports the close, and its dismissal reports how long the promotion was shown, for that effect.
 */
@RunWith(RobolectricTestRunner::class)
class PromotionDialogFragmentTest {

    @Test
    fun aPromotedEffectIsShownAndReported() {
        val events = CopyOnWriteArrayList<Pair<String, Map<*, *>?>>()
        val reports = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IStatisticsReportProvider::class.java)) { _, m, args ->
            if (m.name == "reportEvent") events.add(args[0] as String to args[2] as Map<*, *>?)
            null
        } as IStatisticsReportProvider
        val http = catalogueHttp(
            """[{"id":9,"bid":"recommendexpression","name":"Faces","typeName":"expression","categoryGroupId":"1",
                "emoticons":[{"id":81,"orderNo":1,"url":"http://127.0.0.1:1/81.zip","name":"Cat","md5":"m81","operationType":0}]}]"""
        )
        val config = testBeautyConfig(http = http, localUserConfig = true, reports = reports)
        config.components!!.add(IEffectComponentApi::class.java)
        val service = startBeautyService(config)
        val context = service.javaClass.getDeclaredField("componentContext").apply { isAccessible = true }
            .get(service) as BeautyComponentContext
        fun effect() = context.coreEffectDataApi.observeAllEffectGroups().value.orEmpty()
            .flatMap { it.emoticonsList }.firstOrNull { it.id == 81 }
        awaitMain(1000) { effect() != null }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        PromotionDialogFragment(
            PromotionStatisticsReport(context),
            PromotionServerEffect(PromotionDialogType.EFFECT, "recommendexpression", effect()),
            context.commonService,
            "http://127.0.0.1:1/promotion.png"
        ).show(activity.supportFragmentManager, "PromotionDialogFragment")
        fun dialog() = allFragments(activity).filterIsInstance<PromotionDialogFragment>().singleOrNull()
        awaitMain(100) { dialog()?.view != null }
        dialog()!!.requireView().findViewById<View>(R.id.intelligent_guide_close).performClick()
        awaitMain(100) { dialog() == null }

        assertTrue("the close is reported", events.any { it.first == "60134706" && it.second?.get("butn_type") == "2" })
        val shown = events.single { it.first == "60134704" }.second!!
        assertEquals("81", shown["spec_eft_id"])
        assertEquals("1", shown["spec_eft_mde_type"])
        service.destroy()
    }
}
