package tv.athena.live.beauty.component.matting

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cydaria.stub.OrangeFilterEngine
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.R
import com.yy.dorlania.beauty.AthThunderEngineImpl
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.matting.utils.LocalMattingFileChecker
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment
import tv.athena.live.beauty.utils.beautyInjectContext
import tv.athena.live.videoeffect.api.bean.CaptureFrameData

/**
 * The matting component as a host turns it on (its config lists IMattingComponentApi): the panel lists the user's own
 * backgrounds and the catalogue's; choosing one downloads the picture, and the effects engine gets the
 * catalogue's background-replacing and portrait-cutting packs to draw it. The engine keys the next camera frame:
 * a green one has the user asked to turn green-screen on, and the green-screen setting dialog's slider reaches the
 * engine's green-screen cutting pack.
 */
@RunWith(RobolectricTestRunner::class)
class MattingComponentTest {

    private val asked = CopyOnWriteArrayList<String>()

    /** The catalogue's effect packs (special_effects_pack's background and segmentation packs), each with a Similarity. */
    private val packs = filterPackageServer(param = "Similarity") { asked.add(it) }

    /** The background picture's package: a zip holding one image, served with the md5 the catalogue names. */
    private val picture = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("background.png")); it.write(ByteArray(16)); it.closeEntry() }
    }.toByteArray()
    private val pictures = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            asked.add(exchange.requestURI.path)
            exchange.sendResponseHeaders(200, picture.size.toLong())
            exchange.responseBody.use { it.write(picture) }
        }
        start()
    }

    /** The catalogue: the effect packs (green-screen's too), green-screen's Similarity setting, and a group of backgrounds holding picture 311. */
    private val http = catalogueHttp(
        """[{"id":6,"bid":"special_effects_pack","name":"Packs","typeName":"pcyyBackground","emoticons":[
              {"id":301,"orderNo":1,"url":"http://127.0.0.1:${packs.address.port}/301.zip","name":"bg","md5":"m301",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"2\"}"},
              {"id":302,"orderNo":2,"url":"http://127.0.0.1:${packs.address.port}/302.zip","name":"cut","md5":"m302",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"3\"}"},
              {"id":303,"orderNo":3,"url":"http://127.0.0.1:${packs.address.port}/303.zip","name":"green bg","md5":"m303",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"4\"}"},
              {"id":304,"orderNo":4,"url":"http://127.0.0.1:${packs.address.port}/304.zip","name":"green cut","md5":"m304",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"5\"}"}]},
            {"id":9,"bid":"green_matting_setting","name":"Green screen","typeName":"pcyyBackground","emoticons":[
              {"id":321,"orderNo":1,"url":"","name":"Similarity","md5":"","operationType":0,"topicName":"Similarity",
               "minValue":0,"maxValue":0.9,"expandJson":"{\"topicType\":\"1\",\"lpfm2OvoDefaultValue\":0.4,\"showMultiplicand\":100}"}]},
            {"id":8,"bid":"matting_bg","name":"Backgrounds","typeName":"pcyyBackground","emoticons":[
              {"id":311,"orderNo":1,"url":"http://127.0.0.1:${pictures.address.port}/311.zip","name":"Beach",
               "md5":"${BigInteger(1, MessageDigest.getInstance("MD5").digest(picture)).toString(16).padStart(32, '0')}",
               "operationType":0}]}]""",
        type = "pcyyBackground"
    )

    @After
    fun tearDown() {
        packs.stop(0)
        pictures.stop(0)
    }

    private fun drawn(pack: Int) = OrangeFilterEngine.effects.values.any { it.resDir.contains("VirBgEffectCache/$pack/") }

    @Test
    fun aChosenBackgroundIsDrawnAndGreenScreenSettingsReachTheEngine() {
        // the user added a video of their own earlier (videos need no audit)
        val app = RuntimeEnvironment.getApplication()
        val own = File(app.filesDir, "own.mp4").apply { writeBytes(ByteArray(4)) }
        app.getSharedPreferences("entShowLive_beauty_matting", 0).edit()
            .putString("matting_mine_1", """{"items":[{"id":-5,"filePath":"${own.path}","time":"t"}]}""").commit()
        val (service, activity) = showBeautyPanel(IMattingComponentApi::class.java, http) { showPanel(it) }
        // the panel opens on the followed backgrounds (none): the user swipes to their own, then to the catalogue's group
        awaitMain(1000) { allFragments(activity).any { it is MattingEffectViewPageDialogFragment && it.view != null } }
        val pager = allFragments(activity).filterIsInstance<MattingEffectViewPageDialogFragment>().single().requireView()
            .findViewById<ViewPager2>(R.id.matting_panel_pager)
        awaitMain(1000) { (pager.adapter?.itemCount ?: 0) == 3 }
        pager.currentItem = 1
        fun mine() = allFragments(activity).filterIsInstance<MattingMineListFragment>().firstOrNull { it.isResumed }
            ?.view?.findViewById<RecyclerView>(R.id.matting_mine_list)
        awaitMain(1000) { (mine()?.adapter?.itemCount ?: 0) == 2 }
        assertEquals("the user's own background is listed after the add button", 2, mine()?.adapter?.itemCount)
        pager.currentItem = 2
        fun list() = allFragments(activity).filterIsInstance<MattingEffectListFragment>()
            .firstOrNull { it.effectGroup?.bid == "matting_bg" && it.isResumed }
            ?.view?.findViewById<RecyclerView>(R.id.matting_effect_list)
        awaitMain(1000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue("nothing is drawn before the user chooses", !drawn(301) && !drawn(302))

        tapRow(list()!!, 0)
        awaitMain(1000) { drawn(301) && drawn(302) }
        assertTrue("the chosen background's picture is downloaded", asked.contains("/311.zip"))
        assertTrue("the engine draws the background-replacing pack", drawn(301))
        assertTrue("the engine draws the portrait-cutting pack", drawn(302))

        // the next camera frame (NV21, all green) answers the engine's keying: the user is asked to turn green-screen on
        val green = ByteArray(16 * 16 * 3 / 2) { (if (it < 256) 117 else if (it % 2 == 0) 44 else 62).toByte() }
        (Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl)
            .dispatchCaptureFrame(CaptureFrameData(16, 16, green, true, 1L, true))
        fun confirm() = allFragments(activity).filterIsInstance<GreenMattingConfirmDialogFragment>().firstOrNull()?.view
        awaitMain(1000) { confirm() != null }
        assertNotNull("a green frame has the user asked to turn green-screen on", confirm())
        confirm()!!.findViewById<View>(R.id.homepage_confirm_ok).performClick()
        // the setting dialog opens; the user picks Similarity and drags its slider to the end
        fun setting() = allFragments(activity).filterIsInstance<GreenMattingSettingDialogFragment>().firstOrNull { it.isResumed }?.view
        fun items() = setting()?.findViewById<RecyclerView>(R.id.green_matting_setting_list)
        awaitMain(1000) { (items()?.adapter?.itemCount ?: 0) == 3 }
        tapRow(items()!!, 1)
        val slider = setting()!!.findViewById<EffectSeekBar>(R.id.green_matting_setting_seekbar)
        awaitMain(1000) { slider.getMax() == 90f }
        slider.layout(0, 0, 300, 30)
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 15f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300f, 15f, 0))
        fun similarity() = OrangeFilterEngine.effects.values.filter { it.resDir.contains("VirBgEffectCache/304/") }
            .map { it.params["0:Similarity"] }
        awaitMain(1000) { similarity().contains(0.9f) }
        assertEquals("the green-screen cutting pack gets the slider's value", listOf(0.9f), similarity())
        service.destroy()
    }

    @Test
    fun aPickedVideoPassesOnlyWithinSevenTwentyPInEitherOrientation() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        beautyInjectContext = app
        fun video(name: String, width: Int, height: Int) = File(app.filesDir, name).apply { writeBytes(ByteArray(4)) }.path.also {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(it), MediaFormat.createVideoFormat("video/avc", width, height), ByteArray(4))
            ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "$width")
            ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "$height")
        }
        // the checker of the user's own backgrounds: 720P lying or standing passes, a video wider than that does not
        val checker = LocalMattingFileChecker(CoroutineScope(Dispatchers.IO), null)
        assertEquals(app.getString(R.string.matting_video_resolution_over_limit), checker.check(video("wide.mp4", 1920, 720)).message)
        assertEquals(0, checker.check(video("upright.mp4", 720, 1280)).errorCode)
    }
}
