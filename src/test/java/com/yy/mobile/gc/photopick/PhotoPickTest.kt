package com.yy.mobile.gc.photopick

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.mobile.gc.photopick.internal.entity.Album
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec
import com.yy.mobile.gc.photopick.internal.ui.AlbumPreviewActivity
import com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity
import com.yy.mobile.gc.photopick.internal.ui.adapter.PreviewPagerAdapter
import com.yy.mobile.js.NewYYJSInterface
import java.time.Duration
import org.junit.Assert.assertEquals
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
 * (YYImageEngine, its result fragment, GalleryLauncher, MediaStoreCompat): the picker's album preview opens on the
 * device's pictures, and the one checked there (a media store row and its file) comes back to the page's callback,
 * encoded from its file.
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

    /** With storage granted, a picture in the device's media store; returns its row. */
    private fun pictureOnDevice(name: String, width: Int, height: Int): Uri {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!!
        app.contentResolver.openOutputStream(row)!!.use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return row
    }

    private fun <T> waitFor(what: () -> T?): T? {
        val end = System.currentTimeMillis() + 15_000 // the album loads, and the picture is encoded, off the main thread
        while (System.currentTimeMillis() < end) {
            what()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return null
    }

    /**
     * In the album preview that the picker opened over the page, the picture of the row is checked and done is
     * tapped; the preview's result goes back to the page. Returns the pictures the preview paged through.
     */
    private fun pickInAlbumPreview(page: Activity, row: Uri): List<Uri> {
        val open = generateSequence { shadowOf(page).nextStartedActivityForResult }
            .first { it.intent.component?.className == AlbumPreviewActivity::class.java.name }
        val preview = Robolectric.buildActivity(AlbumPreviewActivity::class.java, open.intent).setup().get()
        val pager = preview.findViewById<ViewPager>(R.id.pager)
        val adapter = waitFor { (pager.adapter as PreviewPagerAdapter).takeIf { it.count > 0 } }!!
        val pictures = (0 until adapter.count).map { adapter.getMediaItem(it).contentUri }
        pager.currentItem = pictures.indexOf(row)
        shadowOf(Looper.getMainLooper()).idle()
        preview.findViewById<android.view.View>(R.id.check_view).performClick()
        preview.findViewById<android.view.View>(R.id.button_apply).performClick()
        assertTrue(preview.isFinishing)
        shadowOf(page).receiveResult(open.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        return pictures
    }

    @Test
    fun pagePicksAnImageInTheAlbumPreview() {
        val cat = pictureOnDevice("cat.png", 40, 30)
        val dog = pictureOnDevice("dog.png", 40, 30)

        val (page, webView, bridge) = openPage()
        bridge.invoke("ui", "openCameraOrAlbumCommon", """{"type":2}""", "onPicked")
        shadowOf(Looper.getMainLooper()).idle()
        val pictures = pickInAlbumPreview(page, cat)
        val answer = waitFor { webView.lastLoadedUrl?.takeIf { it.contains("onPicked") } }

        assertEquals(setOf(cat, dog), pictures.toSet()) // the preview pages through the device's pictures
        // the page hears the checked picture's file (the media store names it Pictures/cat-N.png), not its content Uri
        assertTrue(answer, answer!!.contains("thumbnail") && Regex("""Pictures\W+cat\S*\.png""").containsMatchIn(answer))
    }

    @Test
    fun theReasonForStorageShowsUntilThePromptIsAnswered() {
        val (page, _, bridge) = openPage()

        bridge.invoke("ui", "openCameraOrAlbumCommon", """{"type":2}""", "onPicked")
        shadowOf(Looper.getMainLooper()).idle()
        val reason = page.findViewById<TextView>(com.yy.dorlania.R.id.tv_tips_content) // the tips bar over the page
        assertTrue(reason?.isShown == true && reason.text.contains("存储权限"))

        val ask = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity } // the system prompt
            .first { it.component?.className == BridgeExecDirectActivity::class.java.name }
        val prompt = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, ask).create().get()
        val asked = ask.getStringArrayExtra("KEY_PERMISSIONS")!!
        prompt.onRequestPermissionsResult(2, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(page.findViewById<TextView>(com.yy.dorlania.R.id.tv_tips_content)) // gone with the answer
    }

    /** The album preview of a pick that has ended (its result delivered, the spec reset) closes at once, cancelled. */
    @Test
    fun thePreviewOfAnEndedPickCancels() {
        SelectionSpec.reset()
        val preview = Robolectric.buildActivity(AlbumPreviewActivity::class.java,
            Intent().putExtra(AlbumPreviewActivity.EXTRA_ALBUM, Album.all())).setup().get()
        assertTrue(preview.isFinishing && shadowOf(preview).resultCode == Activity.RESULT_CANCELED)
    }

    /** With editing (ui.openCameraOrAlbum type 4), the picked image goes through the crop screen and the page hears the crop. */
    @Test
    fun aPagesAlbumPickWithEditHearsTheCrop() {
        val row = pictureOnDevice("dog.png", 600, 400)
        val (page, webView, bridge) = openPage()

        bridge.invoke("ui", "openCameraOrAlbum", """{"type":4}""", "onPicked") // 4: the album, then the crop
        shadowOf(Looper.getMainLooper()).idle()
        pickInAlbumPreview(page, row)
        val edit = waitFor { shadowOf(page).nextStartedActivityForResult?.takeIf { it.intent.component?.className == PhotoEditActivity::class.java.name } }!!
        val crop = Robolectric.buildActivity(PhotoEditActivity::class.java, edit.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        crop.findViewById<android.view.View>(R.id.confirm_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(page).receiveResult(edit.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val answer = waitFor { webView.lastLoadedUrl?.takeIf { it.contains("onPicked") } }
        assertTrue(answer, answer?.contains(Regex("""localFileName\W+\S*pic_\d+\.jpg""")) == true) // the crop, not the picked file
    }
}
