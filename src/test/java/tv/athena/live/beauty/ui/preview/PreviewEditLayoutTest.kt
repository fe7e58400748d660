/*
 * Creates a live beauty service from the Axis factory with the default test config. It hands the
 * service the activity's lifecycle and fragment manager, a FrameLayout content view, a host touch
 * delegate and a 100 by 100 area. The service's touch layout is expected as the container's child
 * 0. The delegate records the x of each event it gets and returns add's result, true, as handled.
 */
package tv.athena.live.beauty.ui.preview

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.testBeautyConfig
import tv.athena.live.beauty.ui.api.ITouchEventDelegate

/**
 * The camera screen hands the beauty service its preview container (GLCameraActivity through
 * BeautyManagerProxy.setPreviewEditLayout): the service lays its touch layout over the preview, hands the host the
 * touches inside the allowed area, and empties the container when the screen goes.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewEditLayoutTest {

    @Test
    fun thePreviewContainerGetsATouchLayoutThatHandsTheHostTouchesInsideItsArea() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val container = FrameLayout(activity.get()).apply { id = View.generateViewId() }
        activity.get().setContentView(container)
        val touches = mutableListOf<Float>()
        val host = object : ITouchEventDelegate {
            override fun onTouchEvent(ev: MotionEvent): Boolean = touches.add(ev.x)
        }
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(testBeautyConfig())

        service.setPreviewEditLayout(
            activity.get().lifecycle, container, activity.get().supportFragmentManager, host, RectF(0f, 0f, 100f, 100f)
        )
        val touchLayout = container.getChildAt(0) as PreviewTouchLayout
        // (50, 50) lies inside RectF(0, 0, 100, 100), so this touch reaches the host.
        touchLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        // (500, 500) is outside the area, so touches must stay [50f].
        touchLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 500f, 0))
        assertEquals(listOf(50f), touches)

        // The lifecycle handed to setPreviewEditLayout is this activity's, so driving it to
        // destroy is what must empty the container.
        activity.pause().stop().destroy()
        assertEquals(0, container.childCount)
        service.destroy()
    }
}
