/*
 * Starts the camera once the camera permission group is granted, suspending the calling coroutine
 * until the permission flow settles, then reports the captured image path. An optional interceptor
 * from the shared selection spec can cancel the launch before any permission request. Both
 * starting the camera and reading the captured path go through the base class's mediaStoreCompat,
 * so it must be assigned before launch and kept for parseResult.
 */
package com.yy.mobile.gc.photopick.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec
import com.yy.mobile.gc.photopick.internal.utils.PermissionUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CameraLauncher : Launcher() {
    companion object {
        /**
         * Differs from the gallery (1022) and edit (1023) codes; getRequestCode exposes it.
         */
        private const val requestCode = 1021
        const val cameraIntentName = "LaunchCameraIntent"
        const val resultCaptureKey = "RESULT_CAPTURE_KEY"
    }

    private val selectionSpec = SelectionSpec.getInstance();
    override fun getRequestCode(): Int {
        return requestCode
    }

    override suspend fun launch(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        //cameraInterceptor可以用于拦截打开相机
        val capturingListener = selectionSpec.cameraInterceptor
        // An intercepting listener makes launch return false without requesting permission.
        if (capturingListener != null && capturingListener.shouldIntercept()) {
            return false;
        }
        return suspendCancellableCoroutine { continuation ->
            AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .onGranted {
                    // Resumes false when no mediaStoreCompat is assigned, otherwise with whatever
                    // startCamera returns.
                    val res = mediaStoreCompat?.startCamera(requestCode) ?: false
                    continuation.resume(res)
                }
                .onDenied { permissions ->
                    if (context is Activity && AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        // The settings prompt appears only for an Activity context whose denial is
                        // permanent; launch resolves false either way.
                        PermissionUtils.showPermissionSettingDialog(
                            context,
                            "APP需要获取相机权限。\n请在设置-应用-APP-权限申请开启相关权限"
                        )
                    }
                    continuation.resume(false)
                }
                .start()
        }
    }

    override suspend fun parseResult(result: Intent?): List<String> {
        val items = mutableListOf<String>()
        // The result Intent is ignored; the path is read back from mediaStoreCompat, giving an
        // empty list when it has none.
        val imagePath = mediaStoreCompat?.getCapturedImagePath()
        if (imagePath != null) {
            items.add(imagePath)
        }
        return items
    }
}
