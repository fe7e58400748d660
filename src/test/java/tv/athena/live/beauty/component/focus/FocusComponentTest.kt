/*
 * Two Robolectric tests build a panel with the focus component through showBeautyPanel and attach
 * a FrameLayout as the preview edit layout. They then feed MotionEvents to the PreviewTouchLayout
 * that the service places as the preview's first child. Results are read from views and from the
 * log lines that ShadowLog captured under EntShowMediaRepository and CameraZoomRepository.
 * BeautyBridge.frontCameraFlow is shared state: the first test switches it to the rear camera, and
 * teardown sets it back to true for later tests.
 */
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
 * camera a zoom gear's tap zooms the camera; a double tap focuses there and resets the exposure, which a vertical drag
 * then moves on the exposure bar.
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
        // The switch to the rear camera comes after the layout is attached, and it is what the
        // zoom root below waits for before it shows.
        BeautyBridge.frontCameraFlow.value = false
        awaitMain(300) { activity.findViewById<View>(R.id.camera_zoom_root)?.visibility == View.VISIBLE }

        // The cast fails if the service's touch layout is not the preview's first child.
        val touch = preview.getChildAt(0) as PreviewTouchLayout
        val down = SystemClock.uptimeMillis()
        // Down and up share one downTime, and one second of main-looper time passes between them.
        // That is longer than the platform's long-press timeout, so the gesture counts as a long
        // press.
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200f, 300f, 0))
        awaitMain(100) { activity.findViewById<View>(R.id.ent_camera_focus_tip)?.visibility == View.VISIBLE }
        // Compares against the literal text, so any change to the shown wording breaks this check.
        assertEquals("对焦和曝光已锁定", activity.findViewById<TextView>(R.id.ent_camera_focus_tip).text.toString())
        // The log message must match exactly, including result=0.
        assertTrue(
            "the camera interface locks focus and exposure",
            ShadowLog.getLogsForTag("EntShowMediaRepository").any { it.msg == "setCameraFocusAndExposureModeLocked: value=true, result=0" }
        )

        activity.findViewById<View>(R.id.camera_zoom_gear2).performClick()
        // The gear's label becomes "3.0x", which matches zoomScale=3.0 in the log line checked
        // below.
        awaitMain(100) { activity.findViewById<TextView>(R.id.camera_zoom_gear2).text == "3.0x" }
        assertEquals("3.0x", activity.findViewById<TextView>(R.id.camera_zoom_gear2).text.toString())
        assertTrue(
            "the camera interface takes the zoom",
            ShadowLog.getLogsForTag("CameraZoomRepository").any { it.msg == "performCameraZoom: zoomScale=3.0, ret=true" }
        )
        service.destroy()
    }

    @Test
    fun aDoubleTapFocusesAndADragMovesTheExposure() {
        val (service, activity) = showBeautyPanel(IFocusComponentApi::class.java, ignoring()) { enableCameraFocus(true) }
        val preview = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(preview)
        service.setPreviewEditLayout(preview, activity.supportFragmentManager, null, null)
        // The condition never holds, so this wait lasts until awaitMain gives up.
        awaitMain(100) { false }
        val touch = preview.getChildAt(0) as PreviewTouchLayout
        // Each event gets a fresh time, and 50 ms of looper time passes after it. Two down/up
        // pairs therefore come close enough together to form a double tap.
        fun touch(action: Int, x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // Collects the logged exposure values as Floats in log order; lines whose result is not 0
        // do not match and are skipped.
        fun exposures() = ShadowLog.getLogsForTag("EntShowMediaRepository").mapNotNull {
            Regex("setCameraExposureCompensation: value=([0-9.]+), result=0").find(it.msg)?.groupValues?.get(1)?.toFloat()
        }
        touch(MotionEvent.ACTION_DOWN, 200f, 300f)
        touch(MotionEvent.ACTION_UP, 200f, 300f)
        touch(MotionEvent.ACTION_DOWN, 200f, 300f)
        touch(MotionEvent.ACTION_UP, 200f, 300f)
        awaitMain(100) { activity.findViewById<View>(R.id.ent_camera_exposure_seekbar).visibility == View.VISIBLE }
        // last() throws if no exposure was logged.
        assertEquals("the focus resets the exposure", 0.5f, exposures().last(), 0.001f)

        // an upward drag on the preview raises the exposure a step, within the bar's range
        touch(MotionEvent.ACTION_DOWN, 200f, 300f)
        // The finger moves 100 px up, from y 300 to y 200.
        touch(MotionEvent.ACTION_MOVE, 200f, 200f)
        val raised = exposures().last()
        // The upper bound of 0.8 checks that one drag moves the exposure a step, not to the top of
        // the bar.
        assertTrue("the exposure rises from 0.5 to $raised", raised > 0.5f && raised < 0.8f)
        service.destroy()
    }
}
