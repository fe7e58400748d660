package com.yy.mobile.gc.photopick

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity
import com.yy.mobile.gc.photopick.internal.widget.ClipImageView
import com.yy.mobile.js.NewYYJSInterface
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
 * around the tapped point. A page's album pick with editing (ui.openCameraOrAlbum type 4) hears the crop.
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

    @Test
    fun doubleTapZoomsInAroundTheTappedPoint() {
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart()
        val source = File(app.cacheDir, "picked.png")
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, source.outputStream())
        val intent = Intent().setClassName(app, "com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity")
            .putExtra("path", source.path)
        val activity = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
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

    @Test
    fun aPagesAlbumPickWithEditHearsTheCrop() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = ComponentName("gallery.example", "gallery.example.Pick") // a gallery app on the device
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*")
        })
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "dog.png"); put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!!
        app.contentResolver.openOutputStream(row)!!.use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val end = System.currentTimeMillis() + 15_000
        fun <T> waitFor(what: () -> T?): T? {
            while (System.currentTimeMillis() < end) {
                what()?.let { return it }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            return null
        }

        (webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface)
            .invoke("ui", "openCameraOrAlbum", """{"type":4}""", "onPicked") // 4: the album, then the crop
        shadowOf(Looper.getMainLooper()).idle()
        val pick = generateSequence { shadowOf(page).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(row))
        val edit = waitFor { shadowOf(page).nextStartedActivityForResult?.takeIf { it.intent.component?.className == PhotoEditActivity::class.java.name } }!!
        val crop = Robolectric.buildActivity(PhotoEditActivity::class.java, edit.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        crop.findViewById<android.view.View>(com.yy.mobile.gc.photopick.R.id.confirm_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(page).receiveResult(edit.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val answer = waitFor { webView.lastLoadedUrl?.takeIf { it.contains("onPicked") } }
        assertTrue(answer, answer?.contains(Regex("""localFileName\W+\S*pic_\d+\.jpg""")) == true) // the crop, not the picked file
    }
}
