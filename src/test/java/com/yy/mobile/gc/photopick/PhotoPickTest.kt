package com.yy.mobile.gc.photopick

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.dorlania.R
import com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity
import com.yy.mobile.js.NewYYJSInterface
import java.time.Duration
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * A page's `ui.openCameraOrAlbumCommon` (type 2, the album) goes through the ui binder to the photo picker
 * (YYImageEngine, its result fragment, GalleryLauncher, MediaStoreCompat): the device's gallery opens, and the
 * image picked there (a media store row and its file) comes back to the page's callback, encoded from its file.
 * Without the storage permission, the picker's reason shows over the page until the system prompt is answered. With
 * editing, the picked image goes through the crop screen (PhotoEditActivity) and the page hears the crop.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoPickTest {

    private fun openPage(): Triple<YYMRWebActivity, ShadowWebView, NewYYJSInterface> {
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface
        return Triple(page, webView, bridge)
    }

    /** With storage granted, a gallery app on the device and a picture in the device's media store; returns its row. */
    private fun galleryWithPicture(name: String, width: Int, height: Int): Uri {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = ComponentName("gallery.example", "gallery.example.Pick")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*")
        })
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!!
        app.contentResolver.openOutputStream(row)!!.use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return row
    }

    @Test
    fun pagePicksAnImageFromTheGallery() {
        val row = galleryWithPicture("cat.png", 40, 30)

        val (page, webView, bridge) = openPage()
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

    @Test
    fun theReasonForStorageShowsUntilThePromptIsAnswered() {
        val (page, _, bridge) = openPage()

        bridge.invoke("ui", "openCameraOrAlbumCommon", """{"type":2}""", "onPicked")
        shadowOf(Looper.getMainLooper()).idle()
        val reason = page.findViewById<TextView>(R.id.tv_tips_content) // the tips bar over the page
        assertTrue(reason?.isShown == true && reason.text.contains("存储权限"))

        val ask = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity } // the system prompt
            .first { it.component?.className == BridgeExecDirectActivity::class.java.name }
        val prompt = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, ask).create().get()
        val asked = ask.getStringArrayExtra("KEY_PERMISSIONS")!!
        prompt.onRequestPermissionsResult(2, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(page.findViewById<TextView>(R.id.tv_tips_content)) // gone with the answer
    }

    /** With editing (ui.openCameraOrAlbum type 4), the picked image goes through the crop screen and the page hears the crop. */
    @Test
    fun aPagesAlbumPickWithEditHearsTheCrop() {
        val row = galleryWithPicture("dog.png", 600, 400)
        val (page, webView, bridge) = openPage()
        val end = System.currentTimeMillis() + 15_000
        fun <T> waitFor(what: () -> T?): T? {
            while (System.currentTimeMillis() < end) {
                what()?.let { return it }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            return null
        }

        bridge.invoke("ui", "openCameraOrAlbum", """{"type":4}""", "onPicked") // 4: the album, then the crop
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
