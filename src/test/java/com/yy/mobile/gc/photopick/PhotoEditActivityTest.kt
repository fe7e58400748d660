package com.yy.mobile.gc.photopick

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity
import com.yy.mobile.gc.photopick.internal.widget.ClipImageView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The crop step of the photo picker (MediaStoreCompat opens PhotoEditActivity by its class name
 * with the picture's path): confirming writes the square crop to a JPEG file and hands its path
 * back under RESULT_EDIT_KEY; the original is kept when it did not come from the camera. A double tap zooms in
 * around the tapped point.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoEditActivityTest {

    private val source = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")

    /** Opens the crop screen as MediaStoreCompat does, on a 600x400 picture. */
    private fun openCropScreen(): PhotoEditActivity {
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart() // InitCommonSdkOnCreateTask sets up ARouter
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, source.outputStream())
        val intent = Intent().setClassName(app, "com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity")
            .putExtra("path", source.path)
        val activity = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun confirmReturnsTheSquareCrop() {
        val activity = openCropScreen()
        activity.findViewById<android.view.View>(com.yy.mobile.gc.photopick.R.id.confirm_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val out = File(shadowOf(activity).resultIntent.getStringExtra("RESULT_EDIT_KEY")!!)
        assertTrue(out.name.endsWith(".jpg"))
        val crop = BitmapFactory.decodeFile(out.path)
        assertEquals(crop.width, crop.height)
        assertTrue(source.exists())
    }

    @Test
    fun doubleTapZoomsInAroundTheTappedPoint() {
        val activity = openCropScreen()
        val clip = activity.findViewById<ClipImageView>(com.yy.mobile.gc.photopick.R.id.clip_image_view)
        val x = clip.clipBorder.right - 20f // near the frame's lower right corner
        val y = clip.clipBorder.bottom - 20f
        val point = floatArrayOf(x, y) // the picture's point under the finger
        Matrix().apply { Matrix().apply { setValues(clip.clipMatrixValues) }.invert(this) }.mapPoints(point)
        val fitScale = clip.scale

        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L, MotionEvent.ACTION_DOWN to 150L, MotionEvent.ACTION_UP to 200L)
            .forEach { (action, at) -> clip.dispatchTouchEvent(MotionEvent.obtain(t + at, t + at, action, x, y, 0)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the zoom steps every 16 ms

        assertEquals(2 * fitScale, clip.scale, 0.01f)
        Matrix().apply { setValues(clip.clipMatrixValues) }.mapPoints(point)
        assertEquals(x, point[0], 1f) // the tapped point stays under the finger
        assertEquals(y, point[1], 1f)
    }
}
