package tv.athena.live.beauty.component.common.promotion

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.R
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.startBeautyService
import tv.athena.live.beauty.testBeautyConfig

/**
 * The SDK's promotion dialog as the beauty service shows it: the catalogue's dialog notice promotes face effect 81;
 * from the user's second preview on, the effect is downloaded and the dialog pops over the preview once the host
 * allows it. A tap on it has the effect component apply the effect; its showing is reported for that effect.
 */
@RunWith(RobolectricTestRunner::class)
class PromotionDialogFragmentTest {

    private val packages = CopyOnWriteArrayList<String>()
    private val files = filterPackageServer { packages += it }
    private val events = CopyOnWriteArrayList<Pair<String, Map<*, *>?>>()
    private val reports = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IStatisticsReportProvider::class.java)) { _, m, args ->
        if (m.name == "reportEvent") events.add(args[0] as String to args[2] as Map<*, *>?)
        null
    } as IStatisticsReportProvider
    private val catalogue = catalogueHttp(
        """[{"id":9,"bid":"recommendexpression","name":"Faces","typeName":"expression","categoryGroupId":"1",
            "emoticons":[{"id":81,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/81.zip","name":"Cat","md5":"m81","operationType":0}]}]"""
    )
    private val noticeQueries = CopyOnWriteArrayList<IHttpCallback>()

    /** The catalogue's notice query is answered by [answerNotice]; the rest by the catalogue. */
    private val http = object : IHttpRequestProvider by catalogue {
        override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
            if (url.contains("/notice/")) noticeQueries.add(callback!!) else catalogue.getRequest(url, header, callback)
        }
    }

    @After
    fun tearDown() = files.stop(0)

    /** The catalogue answers the notice query, after the user's effect list holds its face effects (as a server would). */
    private fun answerNotice() {
        awaitMain(1000) {
            noticeQueries.isNotEmpty() && ShadowLog.getLogsForTag("EmojiEffectRepository").any { it.msg.endsWith("core list.size:2") }
        }
        ShadowLog.clear()
        noticeQueries.removeAt(0).onSuccess(
            """{"code":0,"msg":"ok","data":{"noticeResources":[{"resid":81,"title":"Cat","introduce":"","iconUrl":"",
            "confUpdateTime":1,"noticeType":"1","popupUrl":"http://127.0.0.1:1/promotion.png"}],"noticeTypes":"1",
            "tipBeginTime":0,"tipDurationTime":0,"tipIntervalTime":0}}"""
        )
    }

    /** The host's preview screen with the beauty service's effect component, the host allowing the preview's dialogs. */
    private fun preview(): Pair<ILiveBeautyService, FragmentActivity> {
        val config = testBeautyConfig(http = http, downloader = DefaultFileDownloadProvider(), localUserConfig = true, reports = reports)
        config.components!!.add(IEffectComponentApi::class.java)
        val service = startBeautyService(config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val layout = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(layout)
        service.setPreviewEditLayout(activity.lifecycle, layout, activity.supportFragmentManager, null, null)
        service.noticeAllowBeautyPreviewDialog()
        answerNotice()
        return service to activity
    }

    private fun dialog(activity: FragmentActivity) =
        allFragments(activity).filterIsInstance<PromotionDialogFragment>().singleOrNull()

    @Test
    fun theCataloguePromotionPopsFromTheSecondPreview() {
        val (first, firstScreen) = preview()
        awaitMain(300) { dialog(firstScreen) != null }
        assertTrue("no promotion on the first preview", dialog(firstScreen) == null && packages.isEmpty())
        first.destroy()

        val (service, activity) = preview()
        awaitMain(1000) { dialog(activity)?.view != null }
        assertTrue("the promoted effect is downloaded", packages.contains("/81.zip"))
        // the user taps the promotion: the effect component applies the effect, which reaches the effects engine
        dialog(activity)!!.requireView().findViewById<View>(R.id.promotion_dialog_image).performClick()
        awaitMain(1000) { OrangeFilterEngine.effects.values.any { it.resDir.contains("81") } }
        assertTrue("the promoted effect is drawn", OrangeFilterEngine.effects.values.any { it.resDir.contains("81") })
        assertTrue("the dialog is gone", dialog(activity) == null)
        val shown = events.single { it.first == "60134704" }.second!!
        assertEquals("81", shown["spec_eft_id"])
        assertEquals("1", shown["spec_eft_mde_type"])
        service.destroy()
    }
}
