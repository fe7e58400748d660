package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.beauty.BeautyComponentApiImpl
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * The beauty panel's face-shaping ("beauty") page as the beauty component opens it: it lists the catalogue's skin
 * item (skin smoothing, topic Opacity); choosing it and dragging the panel's slider to its end has the effects
 * engine draw the skin effect at the full smoothing value.
 */
@RunWith(RobolectricTestRunner::class)
class FaceAdjustPanelTest {

    /** The catalogue's file host: the skin package, one beauty filter with an Opacity parameter. */
    private val files = filterPackageServer(filterType = "beauty", param = "Opacity")

    /** The catalogue: its skin type holds the skin ("buffing") group with skin smoothing 51; the other types are empty. */
    private val http = catalogueHttp(
        """[{"id":5,"bid":"buffing","name":"Skin","typeName":"skin","emoticons":[{"id":51,"orderNo":1,
            "url":"http://127.0.0.1:${files.address.port}/51.zip","name":"Smooth","md5":"m51","operationType":0,
            "topicName":"Opacity","minValue":0,"maxValue":1}]}]""",
        type = "skin",
    )

    @After
    fun tearDown() = files.stop(0)

    private fun smoothing() = OrangeFilterEngine.effects.values.firstOrNull { it.resDir.contains("51") }?.params?.get("0:Opacity")

    @Test
    fun aChosenSkinItemIsDrawnAtTheSliderValue() {
        val (service, activity) = showBeautyPanel(IBeautyComponentApi::class.java, http) { showPanel(it) }

        // the page lists the catalogue's skin item
        fun list() = allFragments(activity).filterIsInstance<FaceAdjustEffectFragment>().firstOrNull()?.view as? RecyclerView
        fun items() = (list()?.adapter as? FaceAdjustListAdapter)?.getItems().orEmpty()
        awaitMain(1000) { items().any { it.effect.name == "Smooth" } }
        val position = items().indexOfFirst { it is IFaceItem.BeautyEffectItem && it.effect.name == "Smooth" }
        assertTrue(items().toString(), position >= 0)

        tapRow(list()!!, position)

        // the panel's slider shows the chosen item; it is drawn and dragged to its end
        val panel = allFragments(activity).filterIsInstance<BeautyEffectViewPageFragment>().single().requireView()
        val bar = panel.findViewById<EffectSeekBar>(R.id.beauty_panel_filter_progress)
        awaitMain(1000) { bar.visibility == View.VISIBLE && smoothing() != null }
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 600, 100)
        bar.draw(Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)))
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 599f, 50f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 599f, 50f, 0))

        awaitMain(1000) { smoothing() == 1f }
        assertEquals(1f, smoothing())
        service.destroy()
    }

    /** The slim item's too-high tip closed under no item's name, so it came back at every edit instead of once. */
    @Test
    fun aBodyItemsTooHighTipIsKeptAsShownForThatItemWhenItCloses() {
        val (service, activity) = showBeautyPanel(IBeautyComponentApi::class.java, http) { showPanel(it) }
        val edits = (service.getBeautyComponentApi(IBeautyComponentApi::class.java) as BeautyComponentApiImpl)
            .viewModel.editEffectItemRepository
        fun page() = allFragments(activity).filterIsInstance<BeautyEffectViewPageFragment>().firstOrNull()?.pageViewModel
        awaitMain(1000) { edits.value != null && page() != null }
        // the user's body item "slim" is let go at 90%, past the too-high mark
        val slim = EditEffectItem(81, "Slim", "SlimBodyIntensity", "BODY").apply { curPercent = 0.9f }
        runBlocking { edits.value!!.updateCurEditEffectItem(slim) }
        awaitMain(10) { false }
        page()!!.endEditItemOnChange()
        // the panel shows the tip and closes it a few seconds later
        val shown = "sp_key_body_param_too_high_pre_key_SlimBodyIntensity"
        awaitMain(1000) { getDefaultSharedPreferences().getBoolean(shown, false) }
        assertTrue("that the slim item's tip was shown is kept", getDefaultSharedPreferences().getBoolean(shown, false))
        service.destroy()
    }
}
