package com.yy.mobile.gc.photopick

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity
import java.io.File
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
 * back under RESULT_EDIT_KEY; the original is kept when it did not come from the camera.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoEditActivityTest {

    @Test
    fun confirmReturnsTheSquareCrop() {
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart() // InitCommonSdkOnCreateTask sets up ARouter
        val source = File(app.cacheDir, "picked.png")
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, source.outputStream())

        val intent = Intent().setClassName(app, "com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity")
            .putExtra("path", source.path)
        val activity = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(com.yy.mobile.gc.photopick.R.id.confirm_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val out = File(shadowOf(activity).resultIntent.getStringExtra("RESULT_EDIT_KEY")!!)
        assertTrue(out.name.endsWith(".jpg"))
        val crop = BitmapFactory.decodeFile(out.path)
        assertEquals(crop.width, crop.height)
        assertTrue(source.exists())
    }
}
