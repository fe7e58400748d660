package tv.athena.live.beauty.component.effect

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.yy.dorlania.R
import com.cydaria.stub.OrangeFilterEngine
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListFragment
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow

/**
 * The effect component as the camera screen turns it on: its panel lists the catalogue's face effects; choosing one
 * has it downloaded and drawn by the effects engine. A time-limited (level-locked) effect is taken off again when its
 * use time (10 s without a rank config) runs out.
 */
@RunWith(RobolectricTestRunner::class)
class EffectComponentTest {

    private val files = filterPackageServer()

    /** The catalogue: one face-effect ("expression") group holding effect 81, limited in time for the user's level. */
    private val http = catalogueHttp(
        """[{"id":9,"bid":"recommendexpression","name":"Faces","typeName":"expression",
                "categoryGroupId":"1","emoticons":[{"id":81,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/81.zip",
                "name":"Cat","md5":"m81","operationType":0,"expandJson":"{\"levelLimitType\":1}"}]}]"""
    )

    @After
    fun tearDown() = files.stop(0)

    /** Waits for the face-effect group's [rows] and swipes the panel to its page; gives that page's list. */
    private fun openFaceEffects(activity: FragmentActivity, rows: Int): () -> RecyclerView? {
        fun list() = allFragments(activity).filterIsInstance<EmojiEffectListFragment>()
            .firstOrNull { it.effectGroup?.bid == "recommendexpression" }?.view as? RecyclerView
        awaitMain(1000) { (list()?.adapter?.itemCount ?: 0) >= rows }
        // the panel opens on the followed effects: the user swipes to the face-effect group's page
        allFragments(activity).filterIsInstance<EmojiEffectViewPageDialogFragment>().single().requireView()
            .findViewById<ViewPager2>(R.id.effect_pager).currentItem = 1
        awaitMain(1000) { allFragments(activity).any { it is EmojiEffectListFragment && it.isResumed } }
        // the component has built the user's effect repository once the user config is read
        awaitMain(1000) { ShadowLog.getLogsForTag("EffectComponentViewModel").any { it.msg == "[createEffectManage]" } }
        return ::list
    }

    private fun drawn() = OrangeFilterEngine.effects.values.any { it.resDir.contains("81") }

    @Test
    fun aChosenFaceEffectIsDrawnUntilItsTimeRunsOut() {
        val (service, activity) = showBeautyPanel(IEffectComponentApi::class.java, http) { showPanel(it) }
        val list = openFaceEffects(activity, 1)
        tapRow(list()!!, 0)
        awaitMain(1000) { drawn() }
        assertTrue("the chosen effect reaches the engine", drawn())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        awaitMain(1000) { !drawn() }
        assertTrue("the time-limited effect is taken off when its time runs out", !drawn())
        service.destroy()
    }

    @Test
    fun theTouchTipIsNoLongerShownOnceAnEffectWithoutOneIsChosen() {
        val http = catalogueHttp(
            """[{"id":9,"bid":"recommendexpression","name":"Faces","typeName":"expression","categoryGroupId":"1",
                "emoticons":[{"id":81,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/81.zip","name":"Cat",
                "md5":"m81","operationType":0,"expandJson":"{\"ovo_click_tips\":\"Tap the screen\"}"},
                {"id":82,"orderNo":2,"url":"http://127.0.0.1:${files.address.port}/82.zip","name":"Dog",
                "md5":"m82","operationType":0}]}]"""
        )
        val (service, activity) = showBeautyPanel(IEffectComponentApi::class.java, http) { showPanel(it) }
        val tipShown = (service.getBeautyComponentApi(IEffectComponentApi::class.java) as IInnerEffectComponentApi)
            .curTouchScreenEffectTipShownFlow
        val list = openFaceEffects(activity, 2)
        tapRow(list()!!, 0)
        awaitMain(1000) { tipShown.value }
        assertTrue("the chosen effect's touch tip is shown", tipShown.value)

        tapRow(list()!!, 1)
        awaitMain(200) { !tipShown.value } // well within the tip's own 5 s
        assertFalse("the touch tip is no longer shown once an effect without one is chosen", tipShown.value)
        service.destroy()
    }
}
