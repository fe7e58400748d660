package tv.athena.live.beauty.component.sticker

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.R
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.IUploadCallback
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.drawCameraFrame
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.list.StickerEffectListFragment
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * The sticker component as a caller turns it on: its panel lists the catalogue's stickers; a sticker chosen there is
 * downloaded and drawn by the effects engine, shows on the caller's edit layout, where dragging it moves it in the
 * engine (and back, unless the caller confirms the move), and is kept in the user's sticker history. A text sticker opens for its text, which goes on the edit layout;
 * where the engine draws text stickers, the text, its edits and its moves reach the engine.
 */
@RunWith(RobolectricTestRunner::class)
class StickerComponentTest {

    private val asked = CopyOnWriteArrayList<String>()

    /**
     * A sticker package: its picture (the engine's frame stamp) 200 by 100, placed by its offsets; as a text sticker,
     * four times as wide as high, half the screen wide.
     */
    private val files = filterPackageServer(
        filter = """{"type":"FrameStampFilter","width":200,"height":100,"params":[
            {"name":"XOffset","val":0,"min":-100000,"max":100000},{"name":"YOffset","val":0,"min":-100000,"max":100000},
            {"name":"Transparent","val":0,"min":0,"max":1}]}""",
        other = mapOf("uiinfo.conf" to """{"aspect":4,"width":0.5,"textLimitCount":10}""")
    ) { asked.add(it) }

    /** The catalogue: one sticker group ("Stars") holding sticker 101. */
    private val http = catalogueHttp(
        """[{"id":11,"bid":"stars","name":"Stars","typeName":"decal",
                "emoticons":[{"id":101,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/101.zip",
                "name":"Star","md5":"m101","operationType":0}]}]"""
    )

    /** A text sticker package that the engine draws: its text filter. */
    private val texts = filterPackageServer(
        filter = """{"type":"TrackTextFilter","params":[{"name":"Text"}]}""",
        other = mapOf("uiinfo.conf" to """{"aspect":4,"width":0.5,"textLimitCount":10}""")
    )

    @After
    fun tearDown() {
        files.stop(0)
        texts.stop(0)
    }

    /** The host's image upload: the picture is kept among the app's files, whose address it answers. */
    private val upload = object : IImageUploadProvider {
        override fun uploadBitmap(bitmap: Bitmap, callback: IUploadCallback) {
            val file = File(RuntimeEnvironment.getApplication().cacheDir, "upload-${System.nanoTime()}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            callback.onUploadSuccess(file.toURI().toString())
        }
    }

    private fun drawn(id: String = "101") = OrangeFilterEngine.effects.values.firstOrNull { it.resDir.contains(id) }

    /** The caller (in its beauty [mode]) turns the component on, opens its panel and hands it the screen's edit layout; the group's list. */
    private fun open(http: IHttpRequestProvider, mode: BeautyMode = BeautyMode.YY): Triple<ILiveBeautyService, FragmentActivity, RecyclerView> {
        val (service, activity) = showBeautyPanel(IStickerComponentApi::class.java, http, upload, mode) { showPanel(it) }
        val editLayout = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.addContentView(editLayout, FrameLayout.LayoutParams(-1, -1))
        service.getBeautyComponentApi(IStickerComponentApi::class.java).setEffectEditLayout(editLayout, activity.supportFragmentManager)
        fun list() = allFragments(activity).filterIsInstance<StickerEffectListFragment>().firstOrNull { it.isResumed }
            ?.view?.findViewById<RecyclerView>(R.id.sticker_effect_list)
        awaitMain(1000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        return Triple(service, activity, list()!!)
    }

    private fun layer(activity: FragmentActivity) = allFragments(activity).filterIsInstance<StickerDragFakerFragment>().single().dragLayout!!

    private fun input(activity: FragmentActivity) =
        allFragments(activity).filterIsInstance<StickerInputDialogFragment>().firstOrNull { it.isResumed }

    /** The user drags [sticker] on the edit [layer] by [dx], [dy] pixels, in five steps. */
    private fun drag(layer: View, sticker: View, dx: Float = 50f, dy: Float = 0f) {
        val x = sticker.left + sticker.width / 2f
        val y = sticker.top + sticker.height / 2f
        val down = SystemClock.uptimeMillis()
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..5) layer.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + step * dx / 5, y + step * dy / 5, 0))
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    /** The text sticker's text input gets [text], confirmed. */
    private fun enter(activity: FragmentActivity, text: String) {
        input(activity)!!.requireView().findViewById<EditText>(R.id.sticker_input_edit).setText(text)
        input(activity)!!.requireView().findViewById<View>(R.id.sticker_input_confirm).performClick()
    }

    @Test
    fun aChosenStickerIsDrawnMovedOnTheEditLayoutAndKept() {
        val (service, activity, list) = open(http)
        tapRow(list, 0)
        awaitMain(1000) { drawn() != null }
        assertTrue("the chosen sticker's package is downloaded", asked.contains("/101.zip"))

        // the camera draws a frame: the engine reports the sticker's size, and the sticker is on the edit layout
        drawCameraFrame()
        fun layer() = layer(activity)
        fun fake() = (0 until layer().childCount).map { layer().getChildAt(it) }.firstOrNull { it.tag is StickerEffect.ImageSticker }
        awaitMain(1000) { fake()?.width ?: 0 > 0 }
        val placed = drawn()!!.params["0:XOffset"]

        drag(layer(), fake()!!)
        awaitMain(1000) { drawn()!!.params["0:XOffset"] != placed }
        assertNotEquals("the sticker moves in the engine", placed, drawn()!!.params["0:XOffset"])
        service.confirmLastStick(false)
        awaitMain(1000) { drawn()!!.params["0:XOffset"] == placed }
        assertEquals("a move that the caller does not confirm is put back", placed, drawn()!!.params["0:XOffset"])

        val history = getDefaultSharedPreferences().all.filterKeys { it.startsWith("key_sticker_history_living_") }.values
        assertTrue("the sticker is kept in the user's history", history.any { it.toString().contains("\"effectId\":101") })
        service.destroy()
    }

    /** The panel's list took its download state for the sticker's kind: a text sticker not yet downloaded was drawn as a picture. */
    @Test
    fun aChosenTextStickerOpensForItsTextWhichGoesOnTheEditLayout() {
        val words = catalogueHttp(
            """[{"id":12,"bid":"textsticker","name":"Words","typeName":"decal",
                "emoticons":[{"id":201,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/201.zip",
                "name":"Note","md5":"m201","operationType":0,"expandJson":"{\"content\":\"Hello\"}"}]}]"""
        )
        val (service, activity, list) = open(words)
        tapRow(list, 0)
        fun input() = input(activity)
        awaitMain(1000) { input() != null }
        assertTrue("the text sticker's package is downloaded", asked.contains("/201.zip"))
        assertTrue("a text sticker is not drawn as a picture", drawn("201") == null)
        val text = input()!!.requireView().findViewById<EditText>(R.id.sticker_input_edit)
        assertEquals("the input starts from the sticker's text", "Hello", text.text.toString())

        enter(activity, "Hi there")
        fun shown() = (0 until layer(activity).childCount).map { layer(activity).getChildAt(it) }
            .filterIsInstance<TextView>().firstOrNull { it.tag is StickerEffect.TextSticker }?.text?.toString()
        awaitMain(1000) { shown() != null }
        assertEquals("the text goes on the edit layout", "Hi there", shown())
        service.destroy()
    }

    /** The panel's text input put every text sticker on the edit layer, though the caller's engine draws text stickers. */
    @Test
    fun anEngineDrawnTextStickerIsEditedAndMovedInTheEngine() {
        val words = catalogueHttp(
            """[{"id":13,"bid":"textsticker","name":"Words","typeName":"decal",
                "emoticons":[{"id":301,"orderNo":1,"url":"http://127.0.0.1:${texts.address.port}/301.zip",
                "name":"Line","md5":"m301","operationType":0,"expandJson":"{\"content\":\"Hello\"}"}]}]"""
        )
        val (service, activity, list) = open(words, BeautyMode.BDGASSIST)
        tapRow(list, 0)
        awaitMain(1000) { input(activity) != null }
        enter(activity, "Hi there")
        fun text() = drawn("301")?.params?.get("0:Text")
        awaitMain(1000) { text() == "Hi there" }
        assertEquals("the engine draws the entered text", "Hi there", text())

        // the text sticker's stand-in on the edit layout, tapped, opens its text again
        fun fake() = (0 until layer(activity).childCount).map { layer(activity).getChildAt(it) }.firstOrNull { it.tag is StickerEffect.TextSticker }
        awaitMain(1000) { input(activity) == null && (fake()?.width ?: 0) > 0 }
        fake()!!.performClick()
        awaitMain(1000) { input(activity) != null }
        enter(activity, "Bye")
        awaitMain(1000) { text() == "Bye" }
        assertEquals("the edited text reaches the engine", "Bye", text())

        // (Robolectric lays the text out narrow: the drag goes down, along its height)
        fun y() = drawn("301")!!.cameraMat?.get(13)
        val placed = y()
        drag(layer(activity), fake()!!, 0f, 30f)
        awaitMain(1000) { y() != placed }
        assertTrue("a drag down moves the text down in the engine", y()!! < (placed ?: 0f))
        service.destroy()
    }
}
