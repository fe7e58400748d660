package com.yy.mobile.gc.photopick.internal.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.yy.mobile.gc.photopick.edit.EditConfig
import com.yy.mobile.gc.photopick.internal.entity.Album
import com.yy.mobile.gc.photopick.internal.ui.AlbumPreviewActivity
import java.io.File
import java.lang.ref.WeakReference

/**
 * Starts the camera, gallery, preview and edit screens for the picker's result fragment, so that
 * their results come back to it. Each start returns false when there is no activity left or nothing
 * on the device handles the intent.
 */
class MediaStoreCompat(activity: Activity?, fragment: Fragment?) {
    val activityReference: WeakReference<Activity>? = activity?.let { WeakReference(it) }
    val fragmentReference: WeakReference<Fragment>? = fragment?.let { WeakReference(it) }
    private var capturedFile: File? = null

    fun startActivityForResult(intent: Intent, requestCode: Int): Boolean {
        val activity = activityReference?.get() ?: return false
        if (intent.resolveActivity(activity.packageManager) == null) return false
        val fragment = fragmentReference?.get()
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
        return true
    }

    /**
     * The photo is written to a new file of the app's cache, shared through the app's FileProvider.
     */
    fun startCamera(requestCode: Int): Boolean {
        val activity = activityReference?.get() ?: return false
        val dir = File(activity.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        val uri: Uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        capturedFile = file
        return startActivityForResult(intent, requestCode)
    }

    fun getCapturedImagePath(): String? = capturedFile?.takeIf { it.exists() }?.path

    /**
     * The picker's album preview on every picture of the device; its result holds the checked items.
     */
    fun startGallery(requestCode: Int): Boolean {
        val activity = activityReference?.get() ?: return false
        val intent = Intent(activity, AlbumPreviewActivity::class.java)
            .putExtra(AlbumPreviewActivity.EXTRA_ALBUM, Album.all())
        return startActivityForResult(intent, requestCode)
    }

    /**
     * Shows the item at startIndex in the device's image viewer.
     */
    fun startPreview(source: List<String>, startIndex: Int): Boolean {
        val activity = activityReference?.get() ?: return false
        val path = source.getOrNull(startIndex) ?: return false
        val uri = if (Uri.parse(path).scheme != null) Uri.parse(path)
        else FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return startActivityForResult(intent, 1044)
    }

    fun startEdit(requestCode: Int, path: String?, config: EditConfig?): Boolean {
        val activity = activityReference?.get() ?: return false
        val intent = Intent().setClassName(activity, "com.yy.mobile.gc.photopick.internal.ui.PhotoEditActivity")
            .putExtra("path", path)
            .putExtra("editConfig", config)
        return startActivityForResult(intent, requestCode)
    }
}
