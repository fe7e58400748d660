/*
 * Opens a preview of the given image paths at startIndex once the storage permission group is
 * granted through AndPermission. launch suspends until a permission callback fires, then resumes
 * with whether the preview started. parseResult ignores the Intent and hands back the original
 * list.
 */
package com.yy.mobile.gc.photopick.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.gc.photopick.internal.utils.PermissionUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PreviewLauncher(val source: List<String>, val startIndex: Int) : Launcher() {
    override fun getRequestCode() = REQUEST_CODE

    override suspend fun launch(
        context: Context?
    ): Boolean {
        // A null context cannot ask for permissions, so the result is false.
        context ?: return false
        return suspendCancellableCoroutine { cont ->
            AndPermission
                .with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(Action<List<String>> {
                    // If mediaStoreCompat is null this resumes false.
                    cont.resume(mediaStoreCompat?.startPreview(source, startIndex) ?: false)
                })
                .onDenied(Action<List<String>> {
                    if (context is Activity) {
                        // Only for "never ask again" denials is the settings dialog shown, since
                        // the runtime prompt will not appear again.
                        if (AndPermission.hasAlwaysDeniedPermission(
                                context,
                                it
                            )
                        ) {
                            PermissionUtils.showPermissionSettingDialog(
                                context,
                                "APP需要获取存储权限。\n请在设置-应用-APP-权限申请开启相关权限"
                            )
                        }
                    }
                    // Every denial resumes false, whether or not the dialog was shown.
                    cont.resume(false)
                })
                .start()
        }
    }

    override suspend fun parseResult(result: Intent?): List<String> {
        // The caller gets back the same paths it passed in.
        return source
    }

    companion object {
        const val TAG = "PreviewLauncher"
        private const val REQUEST_CODE = 1044
    }

}
