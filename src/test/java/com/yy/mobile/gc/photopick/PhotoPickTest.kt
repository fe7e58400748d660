package com.yy.mobile.gc.photopick

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.js.NewYYJSInterface
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A page's `ui.openCameraOrAlbumCommon` (type 2, the album) goes through the ui binder to the photo picker
 * (YYImageEngine, its result fragment, GalleryLauncher, MediaStoreCompat): the device's gallery opens, and the
 * image picked there (a media store row and its file) comes back to the page's callback, encoded from its file.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoPickTest {

    @Test
    fun pagePicksAnImageFromTheGallery() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = ComponentName("gallery.example", "gallery.example.Pick") // a gallery app on the device
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*")
        })
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "cat.png"); put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!! // a picture in the device's media store
        app.contentResolver.openOutputStream(row)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        bridge.invoke("ui", "openCameraOrAlbumCommon", """{"type":2}""", "onPicked")
        shadowOf(Looper.getMainLooper()).idle()
        val pick = generateSequence { shadowOf(page).nextStartedActivityForResult } // the gallery, after the page's start
            .first { it.intent.action == Intent.ACTION_GET_CONTENT }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(row))
        val end = System.currentTimeMillis() + 15_000 // the picture is encoded on an IO thread
        while (webView.lastLoadedUrl?.contains("onPicked") != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }

        val answer = webView.lastLoadedUrl
        // the page hears the picture's file (the media store names it Pictures/cat-N.png), not its content Uri
        assertTrue(answer, answer.contains("onPicked") && answer.contains("thumbnail") && Regex("""Pictures\W+cat\S*\.png""").containsMatchIn(answer))
    }
}
