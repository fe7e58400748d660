package com.yy.mobile.gc.photopick

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.yy.mobile.config.BasicConfig
import java.lang.ref.WeakReference

/**
 * Entry of the photo picker: from(activity).choose(types) gives the [SelectionCreator] that sets the
 * picker up and starts it with forResult. The activity is held weakly.
 */
class YYImageEngine private constructor(activity: Activity?) {
    private val activityRef = WeakReference(activity)

    fun getActivity(): Activity? = activityRef.get()

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes, true)

    companion object {
        @JvmStatic
        fun from(activity: Activity?): YYImageEngine = YYImageEngine(activity)

        /**
         * The picked items of a gallery result: every Uri of its clip data, else its data Uri, as
         * the local file paths the picker's callers read (a media row's file; the Uri string when
         * it names none); null when it holds none.
         */
        @JvmStatic
        fun getSelectedPaths(data: Intent): List<String>? {
            val clip = data.clipData
            if (clip != null && clip.itemCount > 0) {
                return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri?.let(::localPath) }
            }
            return data.data?.let { listOf(localPath(it)) }
        }

        private fun localPath(uri: Uri): String {
            val resolver = BasicConfig.getInstance().appContext?.contentResolver ?: return uri.toString()
            return runCatching {
                resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            }.getOrNull() ?: uri.toString()
        }
    }
}
