package tv.athena.live.beauty.component.light

import android.view.View
import android.widget.TextView
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.drawCameraFrame
import tv.athena.live.beauty.ignoring
import tv.athena.live.beauty.showBeautyPanel

/**
 * The light component as a host turns it on: the host places the service's light-detection views on its preview;
 * while the camera previews, the engine classifies the frames' light, and a severely poor light shows the entry icon
 * and its tip leading to the lighting course.
 */
@RunWith(RobolectricTestRunner::class)
class LightComponentTest {

    @After
    fun tearDown() {
        OrangeFilterEngine.scene = OrangeFilterEngine.Scene()
    }

    @Test
    fun aPoorlyLitPreviewShowsTheLightTip() {
        val (service, activity) = showBeautyPanel(ILightComponentApi::class.java, ignoring()) {}
        val detection = service.lightDetectionApi
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, detection.getFragment())
            .add(android.R.id.content, detection.getTipFragment())
            .commitNow()
        val icon = activity.findViewById<View>(R.id.iv_light_identify)
        val tip = activity.findViewById<View>(R.id.light_tip_container)

        drawCameraFrame()
        awaitMain(100) { false }
        assertTrue("a normal light shows nothing", icon.visibility != View.VISIBLE && tip.visibility != View.VISIBLE)

        OrangeFilterEngine.scene = OrangeFilterEngine.Scene().apply { light = 1 }
        awaitMain(1000) {
            Thread.sleep(40) // the identifier reads a frame at most every half second
            drawCameraFrame()
            tip.visibility == View.VISIBLE
        }
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("光线不佳，查看教程", activity.findViewById<TextView>(R.id.light_tip_text).text.toString())
        service.destroy()
    }
}
