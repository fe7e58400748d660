package tv.athena.live.beauty.component.matting

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cydaria.stub.OrangeFilterEngine
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment

/**
 * The matting component as a host turns it on (its config lists IMattingComponentApi): the panel lists the user's own
 * backgrounds and the catalogue's; choosing one downloads the picture, and the effects engine gets the
 * catalogue's background-replacing and portrait-cutting packs to draw it.
 */
@RunWith(RobolectricTestRunner::class)
class MattingComponentTest {

    private val asked = CopyOnWriteArrayList<String>()

    /** The catalogue's effect packs (special_effects_pack's background and segmentation packs). */
    private val packs = filterPackageServer { asked.add(it) }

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

    /** The catalogue: the effect packs, and a group of backgrounds holding picture 311. */
    private val http = catalogueHttp(
        """[{"id":6,"bid":"special_effects_pack","name":"Packs","typeName":"pcyyBackground","emoticons":[
              {"id":301,"orderNo":1,"url":"http://127.0.0.1:${packs.address.port}/301.zip","name":"bg","md5":"m301",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"2\"}"},
              {"id":302,"orderNo":2,"url":"http://127.0.0.1:${packs.address.port}/302.zip","name":"cut","md5":"m302",
               "operationType":0,"expandJson":"{\"specialEffectsPackType\":\"3\"}"}]},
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
    fun aChosenBackgroundIsDownloadedAndDrawnByTheEngine() {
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
        service.destroy()
    }
}
