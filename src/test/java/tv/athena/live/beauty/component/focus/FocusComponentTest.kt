package tv.athena.live.beauty.component.focus

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.yy.dorlania.R
import com.yy.dorlania.beauty.BeautyBridge
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.ignoring
import tv.athena.live.beauty.showBeautyPanel

/**
 * The focus component as a host turns it on, with its zoom: the host hands the service its preview; a long press on
 * the preview locks focus and exposure through the SDK's camera interface and tells the user so, and with the rear
 * camera a zoom gear's tap zooms the camera.
 */
@RunWith(RobolectricTestRunner::class)
class FocusComponentTest {

    @After
    fun tearDown() {
        BeautyBridge.frontCameraFlow.value = true
    }

    @Test
    fun aLongPressLocksTheCameraFocusAndAGearZoomsIt() {
        val (service, activity) = showBeautyPanel(IFocusComponentApi::class.java, ignoring()) {
            enableCameraFocus(true)
            enableCameraZoom(true)
        }
        val preview = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(preview)
        service.setPreviewEditLayout(preview, activity.supportFragmentManager, null, null)
        BeautyBridge.frontCameraFlow.value = false
        awaitMain(300) { activity.findViewById<View>(R.id.camera_zoom_root)?.visibility == View.VISIBLE }

        val touch = preview.getChildAt(0) as PreviewTouchLayout
        val down = SystemClock.uptimeMillis()
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200f, 300f, 0))
        awaitMain(100) { activity.findViewById<View>(R.id.ent_camera_focus_tip)?.visibility == View.VISIBLE }
        assertEquals("对焦和曝光已锁定", activity.findViewById<TextView>(R.id.ent_camera_focus_tip).text.toString())
        assertTrue(
            "the camera interface locks focus and exposure",
            ShadowLog.getLogsForTag("EntShowMediaRepository").any { it.msg == "setCameraFocusAndExposureModeLocked: value=true, result=0" }
        )

        activity.findViewById<View>(R.id.camera_zoom_gear2).performClick()
        awaitMain(100) { activity.findViewById<TextView>(R.id.camera_zoom_gear2).text == "3.0x" }
        assertEquals("3.0x", activity.findViewById<TextView>(R.id.camera_zoom_gear2).text.toString())
        assertTrue(
            "the camera interface takes the zoom",
            ShadowLog.getLogsForTag("CameraZoomRepository").any { it.msg == "performCameraZoom: zoomScale=3.0, ret=true" }
        )
        service.destroy()
    }
}
