/*
 * Runs a photo pick from start to finish. onAttach builds a MediaStoreCompat and starts the
 * launcher configured in SelectionSpec. onActivityResult parses the returned paths. For a single
 * picked image with editing on, it first opens the editor and handles that result on a later call.
 * It may then compress the images before passing them to the SelectionSpec callback. The fragment,
 * mediaStoreCompat and progressDialog are shared between these calls, and onAttach must have run
 * before a result can be handled.
 */
package com.yy.mobile.gc.photopick.result

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.yy.mobile.gc.photopick.compress.CompressImage
import com.yy.mobile.gc.photopick.compress.CompressImageImpl
import com.yy.mobile.gc.photopick.compress.TFileUtils
import com.yy.mobile.gc.photopick.compress.TImage
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec
import com.yy.mobile.gc.photopick.internal.utils.MediaStoreCompat
import com.yy.mobile.gc.photopick.launcher.EditLauncher
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.launch

class DefaultLifecycleCallback : ILifecycleCallback {
    private val selectionSpec: SelectionSpec = SelectionSpec.getInstance()
    private var editLauncher: EditLauncher = EditLauncher()
    private var mediaStoreCompat: MediaStoreCompat? = null
    private var fragment: Fragment? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Calls the callback before resetting SelectionSpec, because the reset may clear that
     * callback. It then removes the host fragment.
     */
    private fun deliverResult(resultCode: Int, resultData: List<String>) {
        val callBack = selectionSpec.resultCallBack
        callBack?.onResult(resultCode, resultData)
        detachFragment()
        SelectionSpec.reset()
    }

    /**
     * commitAllowingStateLoss keeps the removal from throwing when the activity has already saved
     * its state. Does nothing once onDetach has cleared fragment.
     */
    private fun detachFragment() {
        fragment?.let {
            it.parentFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Starts from a copy of data and overwrites entries by position with compressed paths. With an
     * empty list or no compressConfig, onNext gets the unchanged copy at once.
     */
    private fun compressImages(
        context: Context,
        data: List<String>,
        onNext: (List<String>) -> Unit
    ) {
        val originPath = ArrayList<String>().apply { addAll(data) }
        val config = selectionSpec.compressConfig
        if (data.isNotEmpty() && config != null) {
            val tImages: ArrayList<TImage> = ArrayList()
            for (path in data) {
                tImages.add(TImage.of(path))
            }

            // Dismisses any earlier dialog before replacing the reference. A new dialog is made
            // only when the context is an Activity.
            progressDialog?.dismiss()
            if (context is Activity) {
                progressDialog = TFileUtils.createProgressDialog(context, "正在压缩照片...")
            }

            CompressImageImpl.compress(context, config, tImages, object : CompressImage.CompressListener {
                override fun onSuccess(images: ArrayList<TImage>?) {
                    // Unless raw files are kept, every original is deleted and its originalPath is
                    // blanked.
                    if (!config.isEnableReserveRaw) {
                        images!!.forEach {
                            TFileUtils.deleteFile(it?.originalPath)
                            it?.originalPath = ""
                        }
                    }

                    // Paths are replaced only when the counts match, so positions line up. For
                    // example, with three paths and images [a, null, c], index 1 keeps its
                    // original path. If the counts differ, the copy goes on unchanged.
                    if (images != null && images.size == data.size) {
                        var index = 0
                        images.forEach {
                            if (it != null) originPath[index] = it.compressPath
                            index++
                        }
                        progressDialog?.dismiss()
                        onNext(originPath)
                    } else {
                        onNext(originPath)
                    }
                }

                override fun onError(images: java.util.ArrayList<TImage>?, msg: String?) {
                    // On error, only images that did compress have their originals deleted.
                    if (!config.isEnableReserveRaw) {
                        images!!.forEach {
                            if (it != null && it.isCompressed) {
                                TFileUtils.deleteFile(it.originalPath)
                                it.originalPath = ""
                            }
                        }
                    }
                    // Only compressed entries are swapped in. If the counts differ, the original
                    // data list is passed on.
                    if (images != null && images.size == data.size) {
                        var index = 0
                        images.forEach {
                            if (it != null && it.isCompressed) originPath[index] =
                                it.compressPath
                            index++
                        }
                        progressDialog?.dismiss()
                        onNext(originPath)
                    } else {
                        onNext(data)
                    }
                }
            }).start()
        } else {
            onNext(originPath)
        }
    }

    companion object {
        const val TAG = "DefaultLifecycleCallback"
    }

    /**
     * Clearing fragment turns a later detachFragment into a no-op.
     */
    override fun onDetach() {
        MLog.logInfo(TAG, "onDetach")
        fragment = null
        progressDialog?.dismiss()
    }

    override fun onAttach(fragment: Fragment) {
        MLog.logInfo(TAG, "onAttach")
        this.fragment = fragment
        // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is destroyed.
        // editLauncher shares the same mediaStoreCompat as the picker launcher.
        fragment.lifecycleScope.launch {
            mediaStoreCompat = MediaStoreCompat(fragment.activity, fragment)
            selectionSpec.launcher?.let {
                it.mediaStoreCompat = mediaStoreCompat
                it.launch(fragment.context)
            }
            editLauncher.mediaStoreCompat = mediaStoreCompat
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        MLog.logInfo(TAG, "onActivityResult requestCode = $requestCode resultCode =$resultCode")
        // Both references come from mediaStoreCompat. If onAttach has not set it, or the activity
        // is gone, the result is dropped. The fragment's scope is preferred, with the activity's
        // as a fallback.
        val activity = mediaStoreCompat?.activityReference?.get() ?: return
        val scope = (mediaStoreCompat?.fragmentReference?.get() as? Fragment)?.lifecycleScope
            ?: (activity as? FragmentActivity)?.lifecycleScope ?: return

        // A non-OK result skips parsing and delivers an empty list with that code.
        if (resultCode != Activity.RESULT_OK) {
            deliverResult(resultCode, arrayListOf())
            return
        }
        scope.launch {
            // The request code decides the branch. A picker result with exactly one path and
            // editing enabled opens the editor and returns without delivering. The editor's result
            // then arrives through the editLauncher branch. If the editor fails to launch, the
            // parsed list is used. Unknown codes are ignored, and the fragment is left in place.
            val paths: List<String> = when {
                selectionSpec.launcher.getRequestCode() == requestCode -> {
                    val parseResult = selectionSpec.launcher.parseResult(resultData)
                    if (selectionSpec.enableEdit && parseResult.isNotEmpty() && parseResult.size == 1) {
                        editLauncher.setEditPath(parseResult[0])
                        editLauncher.setEditConfig(selectionSpec.editConfig)
                        if (editLauncher.launch(activity)) {
                            MLog.logInfo(TAG, "start edit activity")
                            return@launch
                        }
                    }
                    parseResult
                }
                editLauncher.getRequestCode() == requestCode -> {
                    editLauncher.parseResult(resultData)
                }
                else -> {
                    return@launch
                }
            }
            // resultCode is always RESULT_OK at this point.
            compressImages(activity, paths) { deliverResult(resultCode, it) }
        }
    }
}
