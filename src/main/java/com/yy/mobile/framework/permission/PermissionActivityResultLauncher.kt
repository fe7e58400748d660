/*
 * Requests Android runtime permissions as suspend calls: it first asks silently through
 * AndPermission and, if anything is still denied, shows a dialog that can send the user to the app
 * settings screen. When the user comes back from settings, the activity result triggers a
 * permission recheck, and that recheck resumes the waiting coroutine. The link between the
 * dialog's OK button and that return is the shared pendingCallbacks list. The launcher must be
 * built early, while the activity is still INITIALIZED, or no result launcher is registered.
 */
package com.yy.mobile.framework.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.framework.R
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkCancelDialogListener
import com.yy.mobile.framework.dialog.OkCancelTitleDialogV3
import com.yy.mobile.ui.permission.hideTipsView
import com.yy.mobile.ui.permission.showTipsView
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("unused")
class PermissionActivityResultLauncher @JvmOverloads constructor(
    activity: FragmentActivity,
    private val permissionDescMap: Map<String, Int> = defaultPermissionDescMap
) {

    /**
     * Registration is only attempted while the activity is still INITIALIZED. Otherwise the
     * launcher is null, and that null is what openAppSettingsSimple receives.
     */
    private val resultLauncher = if (activity.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onActivityResult)
    } else {
        null
    }

    /**
     * Holds one resume callback per dialog whose OK was tapped. Every access is synchronized on
     * the list itself.
     */
    private val pendingCallbacks: MutableList<() -> Unit> = mutableListOf()

    /**
     * The result code is ignored; each callback works out its own outcome by rechecking
     * permissions.
     */
    private fun onActivityResult(result: ActivityResult) {
        synchronized(pendingCallbacks) {
            pendingCallbacks.forEach {
                it()
            }
            // Clearing after running makes each callback fire at most once, even if settings is
            // opened again later.
            pendingCallbacks.clear()
        }
    }

    /**
     * Only permissions with an entry in permissionDescMap get a description row. For example,
     * CAMERA plus an unmapped permission gives two rows: the camera layout and the settings row.
     */
    private fun createItemList(permissions: Array<String>): List<Item> {
        val list = mutableListOf<Item>()
        permissions.forEach { permission ->
            permissionDescMap[permission]?.let {
                list.add(Item(permission, it))
            }
        }
        // The settings row is appended unconditionally, so the list is never empty.
        list.add(Item("jump_settings", R.layout.permission_jump_settings))
        return list
    }

    private suspend fun requestPermissionWithDialog(
        context: Context,
        permissions: Array<String>
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        val activityResultCallback: () -> Unit = {
            if (continuation.isActive) continuation.resume(AndPermission.hasPermissions(context, *permissions))
        }
        // The isActive checks below keep the continuation from being resumed twice, which would
        // throw.
        val manager =
            PermissionDialogManager(context)
                .setItems(createItemList(permissions))
                .setListener(object : IDialogListener {
                    // Showing alone never resumes; only onOk and onCancel decide the result.
                    override fun onShow() {
                        // No-op
                    }

                    override fun onCancel() {
                        if (continuation.isActive) continuation.resume(false)
                    }

                    // The callback is queued before settings is opened, so a result arriving right
                    // after launch still finds it.
                    override fun onOk() {
                        if (continuation.isActive) {
                            synchronized(pendingCallbacks) {
                                pendingCallbacks.add(activityResultCallback)
                            }
                            runCatching {
                                MiscUtils.openAppSettingsSimple(context, resultLauncher)
                            }.onFailure {
                                synchronized(pendingCallbacks) {
                                    // Lambdas compare by identity, so only this call's callback is
                                    // removed and other pending requests stay queued.
                                    pendingCallbacks.removeIf {
                                        it == activityResultCallback
                                    }
                                }
                                // If settings could not be opened, the request counts as denied
                                // instead of waiting forever.
                                continuation.resume(false)
                            }
                        }
                    }
                })
        // On coroutine cancellation, for example when lifecycleScope ends, the callback is dropped
        // and the dialog closed so neither outlives the request.
        continuation.invokeOnCancellation {
            synchronized(pendingCallbacks) {
                pendingCallbacks.removeIf {
                    it == activityResultCallback
                }
            }
            manager.dismiss()
        }
        manager.show()
    }

    private suspend fun requestPermissionWithDialogForQR(
        context: Context,
        permissions: Array<String>
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        val activityResultCallback: () -> Unit = {
            if (continuation.isActive) continuation.resume(AndPermission.hasPermissions(context, *permissions))
        }
        MLog.logInfo("zpppppp", "requestPermissionWithDialogForQR")
        // The text is fixed and camera-specific; the permissions argument is only used for the
        // recheck after settings.
        val dialog = OkCancelTitleDialogV3(
           "温馨提示", "为了能够拍摄照片/视频，我们需要获取您的相机权限。\n路径：设置>应用>秒颜>权限",
            "前往开启", "取消", 0, false, false, false, object :OkCancelDialogListener {
                override fun onOk() {
                    if (continuation.isActive) {
                        synchronized(pendingCallbacks) {
                            pendingCallbacks.add(activityResultCallback)
                        }
                        runCatching {
                            MiscUtils.openAppSettingsSimple(context, resultLauncher)
                        }.onFailure {
                            synchronized(pendingCallbacks) {
                                pendingCallbacks.removeIf {
                                    it == activityResultCallback
                                }
                            }
                            continuation.resume(false)
                        }
                    }
                }

                override fun onCancel() {
                    if (continuation.isActive) continuation.resume(false)
                }

            }
        )
        val manager = DialogLinkManager(context)

        // Mirrors requestPermissionWithDialog's cleanup, dismissing through the same
        // DialogLinkManager that showed the dialog.
        continuation.invokeOnCancellation {
            synchronized(pendingCallbacks) {
                pendingCallbacks.removeIf {
                    it == activityResultCallback
                }
            }
            manager.dismissDialog()
        }
        manager.showDialog(dialog)
    }


    private suspend fun requestPermissionWithoutDialog(
        context: Context,
        permissions: Array<String>
    ) = suspendCancellableCoroutine<Boolean> {
        // onGranted or onDenied resumes the coroutine with true or false. This path never touches
        // pendingCallbacks.
        AndPermission.with(context)
            .runtime()
            .permission(*permissions)
            .onGranted(object : Action<List<String>> {
                override fun onAction(data: List<String>) {
                    if (it.isActive) it.resume(true)
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(data: List<String>) {
                    if (it.isActive) it.resume(false)
                }
            })
            .start()
    }

    /**
     * Returns true if every permission ends up granted, either directly or after a return from
     * settings. A dialog cancel or a failure to open settings gives false.
     */
    suspend fun requestPermissions(
        context: Context,
        tip: String?,
        from:String?,
        permissions: Array<String>
    ): Boolean {
        // An empty request succeeds without asking.
        if (permissions.isEmpty()) return true
        if (AndPermission.hasPermissions(context, permissions)) return true
        // 先显示黄条提示
        if (!TextUtils.isEmpty(tip) && context is Activity) {
            showTipsView(tip!!, context)
        }
        // 先无弹窗请求权限
        val granted = requestPermissionWithoutDialog(context, permissions)
        // The tip banner is hidden on both outcomes before any dialog appears.
        if (granted) {
            hideTipsView()
            return true
        } else {
            hideTipsView()
        }
        // 请求失败，显示弹窗告诉用户需要打开权限
        val deniedPermissions = mutableListOf<String>()
        // Only permissions still denied are passed on. For example, if CAMERA is granted and
        // RECORD_AUDIO refused, the dialog lists just RECORD_AUDIO.
        for (permission in permissions) {
            val permissionResult = ContextCompat.checkSelfPermission(context, permission)
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        // from equal to "QR" picks the fixed camera dialog; any other value, including null, picks
        // the item-list dialog.
        return if(from=="QR"){
            requestPermissionWithDialogForQR(context, deniedPermissions.toTypedArray())
        }else{
            requestPermissionWithDialog(context, deniedPermissions.toTypedArray())
        }
    }

    /**
     * A callback-style wrapper for callers that cannot suspend, running on the activity's
     * lifecycleScope.
     */
    fun requestPermissionsAsync(
        activity: FragmentActivity,
        tip: String?,
        onResult: Consumer<Boolean>,
        onError: Consumer<Throwable>,
        from:String?,
        vararg permissions: String
    ) {
        activity.lifecycleScope.launch {
            // An exception thrown by onResult itself also lands in onError, since it runs inside
            // runCatching.
            runCatching {
                onResult.accept(requestPermissions(activity, tip, from, arrayOf(*permissions)))
            }.onFailure {
                onError.accept(it)
            }
        }

  }

    companion object {
        /**
         * Maps each permission to the layout of its description row. Permissions not listed here
         * get no row in the dialog.
         */
        val defaultPermissionDescMap: Map<String, Int> = mapOf(
            Manifest.permission.READ_EXTERNAL_STORAGE to R.layout.permission_desc_storage,
            Manifest.permission.WRITE_EXTERNAL_STORAGE to R.layout.permission_desc_write_storage,
            Manifest.permission.CAMERA to R.layout.permission_desc_camera,
            Manifest.permission.BLUETOOTH_CONNECT to R.layout.permission_desc_bluetooth,
            Manifest.permission.RECORD_AUDIO to R.layout.permission_desc_record_audio
        )
    }

}
