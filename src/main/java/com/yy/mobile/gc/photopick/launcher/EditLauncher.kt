/*
 * Opens the image editor for a previously set path and config once the storage permission group is
 * granted. It suspends until the permission flow resolves, then returns the edited image path
 * taken from the result extras. setEditPath and setEditConfig must be called before launch,
 * because their values are read only inside the grant callback.
 */
package com.yy.mobile.gc.photopick.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.gc.photopick.edit.EditConfig
import com.yy.mobile.gc.photopick.internal.utils.PermissionUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class EditLauncher : Launcher() {

    companion object {
        private const val requestCode = 1023
        const val resultEditKey = "RESULT_EDIT_KEY"
        const val tag = "EditLauncher"
    }

    /**
     * Null until setEditPath is called; a null value is still forwarded to startEdit.
     */
    private var editPath: String? = null

    private var editConfig: EditConfig? = null

    fun setEditConfig(editConfig: EditConfig?) {
        this.editConfig = editConfig
    }

    fun setEditPath(editPath: String) {
        this.editPath = editPath
    }

    override fun getRequestCode(): Int {
        return requestCode
    }

    override suspend fun launch(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted {
                    // Resumes false when mediaStoreCompat is null, otherwise with startEdit's
                    // result.
                    val res = mediaStoreCompat?.startEdit(requestCode, editPath, editConfig) ?: false
                    continuation.resume(res)
                }
                .onDenied { permissions ->
                    if (context is Activity && AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        // Shown only for an Activity whose storage denial is permanent; the launch
                        // still resolves false.
                        PermissionUtils.showPermissionSettingDialog(
                            context,
                            "APP需要获取存储权限。\n请在设置-应用-APP-权限申请开启相关权限"
                        )
                    }
                    continuation.resume(false)
                }
                .start()
        }
    }

    override suspend fun parseResult(result: Intent?): List<String> {
        val items = mutableListOf<String>()
        if (result == null) {
            return items
        }
        // A missing Intent, extras bundle or RESULT_EDIT_KEY string yields an empty list;
        // otherwise the list holds one edited path.
        val res = result.extras?.getString(resultEditKey);
        if (res != null) {
            items.add(res)
        }
        return items
    }
}
