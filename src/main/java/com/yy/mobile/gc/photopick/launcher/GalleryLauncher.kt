/*
 * Opens the gallery picker after a storage permission prompt and suspends until the user grants or
 * refuses. It then turns the result Intent into selected paths through YYImageEngine.
 */
package com.yy.mobile.gc.photopick.launcher

import android.content.Context
import android.content.Intent
import com.yy.mobile.framework.util.StoragePermissionUtil
import com.yy.mobile.gc.photopick.YYImageEngine
import com.yy.mobile.util.activity.YYActivityManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.util.toast.ToastUtil

class GalleryLauncher : Launcher() {

    companion object {
        private const val requestCode = 1022
        const val tag = "GalleryLauncher"
    }


    override fun getRequestCode(): Int {
        return requestCode
    }

    override suspend fun launch(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return suspendCancellableCoroutine { continuation ->

            val act = YYActivityManager.INSTANCE.currentActivity
            StoragePermissionUtil.showStoragePermissionDialogWithContent(act,Runnable {
                // Resumes false when mediaStoreCompat is null.
                val res = mediaStoreCompat?.startGallery(requestCode) ?: false
                continuation.resume(res)

            },Runnable {
                // On refusal, launch resolves false and a toast says permission is needed.
                continuation.resume(false)
                ToastUtil.showToast("需要相关权限才能正常访问")
            },true,"为了能够上传意见反馈材料，我们需要获取您的存储权限")
        }
    }

    override suspend fun parseResult(result: Intent?): List<String> {
        if (result == null) {
            return mutableListOf()
        }
        // A null Intent or a null selection becomes an empty list.
        return YYImageEngine.getSelectedPaths(result) ?: mutableListOf()
    }
}
