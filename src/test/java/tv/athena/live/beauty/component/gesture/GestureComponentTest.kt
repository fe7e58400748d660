package tv.athena.live.beauty.component.gesture

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cydaria.stub.OrangeFilterEngine
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.ui.newui.effect.gesture.GestureEffectDialogFragment
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListFragment
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.utils.getSharedPreferences

/**
 * The gesture component as the camera screen turns it on: its panel lists the catalogue's gesture groups; choosing a
 * gesture effect has it downloaded and handed to the effects engine.
 */
@RunWith(RobolectricTestRunner::class)
class GestureComponentTest {

    private val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val files = filterPackageServer { asked.add(it) }

    /** The catalogue: one gesture group ("Heart hand") holding effect 91. */
    private val http = catalogueHttp(
        """[{"id":5,"bid":"gestureheart","name":"Heart hand","typeName":"gesture",
                "emoticons":[{"id":91,"orderNo":1,"url":"http://127.0.0.1:${files.address.port}/91.zip",
                "name":"Hearts","md5":"m91","operationType":0}]}]"""
    )

    @After
    fun tearDown() = files.stop(0)

    private fun drawn() = OrangeFilterEngine.effects.values.any { it.resDir.contains("91") }

    /** The shown "Heart hand" group's list of gesture effects. */
    private fun gestureList(activity: FragmentActivity) = allFragments(activity).filterIsInstance<GestureEffectListFragment>()
        .firstOrNull { it.effectGroup?.bid == "gestureheart" && it.isResumed }
        ?.view?.findViewById<RecyclerView>(R.id.beauty_effect_list_gesture_recycler)

    @Test
    fun aChosenGestureEffectReachesTheEngine() {
        val (service, activity) = showBeautyPanel(IGestureComponentApi::class.java, http) { showPanel(it) }
        fun list() = gestureList(activity)
        awaitMain(1000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue("nothing is drawn before the user chooses", !drawn())
        tapRow(list()!!, 0)
        awaitMain(1000) { drawn() }
        assertTrue("the chosen gesture effect's package is downloaded", asked.contains("/91.zip"))
        assertTrue("the chosen gesture effect reaches the engine", drawn())
        service.destroy()
    }

    /** A gesture effect without landscape support was drawn on, from its portrait files, once the screen turned to landscape. */
    @Test
    fun aGestureWithoutLandscapeSupportIsNotDrawnInLandscapeAndIsAgainInPortrait() {
        val (service, activity) = showBeautyPanel(IGestureComponentApi::class.java, http) { showPanel(it) }
        fun list() = gestureList(activity)
        awaitMain(1000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        tapRow(list()!!, 0)
        awaitMain(1000) { drawn() }
        assertTrue("the chosen gesture effect is drawn", drawn())
        // the catalogue gives effect 91 no landscape support
        service.setScreenLandScape(true)
        awaitMain(100) { false }
        assertFalse("in landscape the gesture is not drawn", drawn())
        service.setScreenLandScape(false)
        awaitMain(1000) { drawn() }
        assertTrue("back in portrait it is drawn again", drawn())
        service.destroy()
    }

    /** Gestures kept by the app's old version came back at every start, even after the user cleared them. */
    @Test
    fun gesturesTheUserClearedStayClearedAtTheNextStart() {
        getSharedPreferences(RuntimeEnvironment.getApplication(), BeautyMode.YY).edit()
            .putString("mobile_live_save_gesture_sticker_ids", "91").commit()
        val (service, activity) = showBeautyPanel(IGestureComponentApi::class.java, http) { showPanel(it) }
        awaitMain(1000) { drawn() }
        assertTrue("the old version's gesture is taken over", drawn())
        fun panel() = allFragments(activity).filterIsInstance<GestureEffectDialogFragment>().firstOrNull { it.isResumed }
        awaitMain(1000) { panel() != null }
        panel()!!.requireView().findViewById<View>(R.id.ent_gesture_effect_cancel).performClick()
        awaitMain(1000) { !drawn() }
        assertFalse("the user clears it", drawn())
        service.destroy()

        val (again, _) = showBeautyPanel(IGestureComponentApi::class.java, http) { showPanel(it) }
        awaitMain(300) { drawn() }
        assertFalse("the cleared gesture does not come back", drawn())
        again.destroy()
    }
}
