package com.yy.mobile.gc.photopick

import android.app.Activity
import android.content.Intent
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
         * strings; null when it holds none.
         */
        @JvmStatic
        fun getSelectedPaths(data: Intent): List<String>? {
            val clip = data.clipData
            if (clip != null && clip.itemCount > 0) {
                return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri?.toString() }
            }
            return data.data?.let { listOf(it.toString()) }
        }
    }
}
