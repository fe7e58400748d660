/*
 * Gates a camera action behind the camera permission: block runs at once when hasCameraPermission
 * is true, and otherwise the user is led through a dialog, a permission request or app settings.
 * Both entry points share the same first half. They dismiss any dialog in currentDialogManager
 * when permission is already there, return early when timeslotTool.acquire() reports busy, and
 * build a one-item list for a retry or a two-item list (camera plus jump-to-settings) when
 * alwaysDeny. They also swap a finishing activity for the current one. showCameraPermission skips
 * the dialog for a retry and reports each step to CameraPermissionHiido, while
 * showCameraPermissionDialog always shows the dialog first and reports nothing.
 */
package com.yy.mobile.framework.util

import android.Manifest
import android.app.Activity
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.framework.R
import com.yy.mobile.framework.permission.IDialogListener
import com.yy.mobile.framework.permission.Item
import com.yy.mobile.framework.permission.PermissionDialogManager
import com.yy.mobile.ui.permission.hideTipsView
import com.yy.mobile.ui.permission.showTipsView
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.ObjectTimeslotTool
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

object CameraPermissionUtil {
    /**
     * Holds the dialog most recently shown by either entry point. Each new dialog overwrites it,
     * and a later call that finds the permission granted dismisses it.
     */
    var currentDialogManager: PermissionDialogManager? = null

    private const val logTag = "CameraPermissionUtil"

    private val cameraItem = Item(
        Manifest.permission.CAMERA,
        R.layout.f
    )

    private val jumpSettingsItem = Item(
        "jump_settings",
        R.layout.b
    )

    private val cameraRetryItem = Item(
        Manifest.permission.CAMERA,
        R.layout.e
    )

    // 防抖
    var timeslotTool = ObjectTimeslotTool()

    /**
     * 显示申请相机权限的弹窗
     * 需要处理打点
     * @param content 申请权限时,提醒文案
     * @param activity 要申请权限的activity
     * @param block 权限被允许
     * @param forbidRunnable 无权限
     */
    fun showCameraPermission(content: String, activity: Activity, block: Runnable, forbidRunnable: Runnable?) {
        val hasCameraPermission = AndPermission.p(activity, Manifest.permission.CAMERA)
        MLog.logInfo(logTag, "showCameraPermission hasCameraPermission: $hasCameraPermission")
        if (hasCameraPermission) {
            currentDialogManager?.dismiss()
            block.run()
            return
        }
        // When acquire() returns true the call ends here with no callback run, so neither block
        // nor forbidRunnable fires for that request.
        val acquire = timeslotTool.acquire()
        if (acquire) {
            MLog.logError(logTag, "showCameraPermission isProcessing")
            return
        }
        val list = mutableListOf<Item>()
        // Both checks must be true. The result decides the list: true gives cameraItem and
        // jumpSettingsItem, false gives only cameraRetryItem.
        val alwaysDeny =
            AndPermission.g(activity, Manifest.permission.CAMERA) && AndPermission.x(Manifest.permission.CAMERA)
        MLog.logInfo(logTag, "showCameraPermission alwaysDeny,$alwaysDeny")
        if (alwaysDeny) {
            list.add(cameraItem)
            list.add(jumpSettingsItem)
        } else {
            list.add(cameraRetryItem)
        }
        var targetActivity: Activity? = activity
        // A finishing activity is not used to host the dialog or tips; the current activity from
        // YYActivityManager takes its place. If none is found, the call returns without running
        // either callback.
        if (activity.isFinishing) {
            MLog.logInfo(logTag, "targetActivity:$targetActivity is finishing")
            targetActivity = YYActivityManager.INSTANCE.getCurrentActivity()
        }

        MLog.logInfo(logTag, "showCameraPermission targetActivity:$targetActivity")
        if (targetActivity == null) {
            MLog.logError(logTag, "showCameraPermission targetActivity == null,return")
            return
        }
        // More than one item means alwaysDeny was true, so the dialog is shown and its OK opens
        // app settings instead of requesting again. OK runs neither block nor forbidRunnable; only
        // cancel runs forbidRunnable.
        if (list.size > 1) {
            currentDialogManager = PermissionDialogManager(targetActivity).setItems(list).setListener(object :
                IDialogListener {
                override fun onShow() {
                    CameraPermissionHiido.reportDialogShow()
                }

                override fun onOk() {
                    MLog.logInfo(logTag, "onOk, alwaysDeny:$alwaysDeny")
                    MiscUtils.openAppSettingsForResult(activity, -1)
                    CameraPermissionHiido.reportButtonClick("1")
                }

                override fun onCancel() {
                    CameraPermissionHiido.reportButtonClick("0")
                    forbidRunnable?.run()
                }

            })
            currentDialogManager?.show()
        } else {
            // 只要retry的时候才显示悬浮框
            if (!alwaysDeny) {
                showTipsView(content, targetActivity)
            }
            CameraPermissionHiido.reportSettingsShow()
            // Both result lambdas call hideTipsView to remove the tips shown above, report "1" or
            // "0" through reportResultClick, and then run block or forbidRunnable.
            AndPermission.B(activity).b().d(Manifest.permission.CAMERA).a {
                MLog.logInfo(logTag, "showCameraPermission onGranted")
                hideTipsView()
                CameraPermissionHiido.reportResultClick("1")
                block.run()
            }.c {
                MLog.logInfo(logTag, "showCameraPermission onDenied")
                hideTipsView()
                CameraPermissionHiido.reportResultClick("0")
                forbidRunnable?.run()
            }.start()
        }
    }

    fun showCameraPermissionDialog(content: String, activity: Activity, block: Runnable, forbidRunnable: Runnable?) {
        val hasCameraPermission = AndPermission.p(activity, Manifest.permission.CAMERA)
        MLog.logInfo(logTag, "showCameraPermissionDialog hasCameraPermission: $hasCameraPermission")
        if (hasCameraPermission) {
            currentDialogManager?.dismiss()
            block.run()
            return
        }
        val acquire = timeslotTool.acquire()
        if (acquire) {
            MLog.logError(logTag, "showCameraPermissionDialog isProcessing")
            return
        }
        val list = mutableListOf<Item>()
        val alwaysDeny =
            AndPermission.g(activity, Manifest.permission.CAMERA) && AndPermission.x(Manifest.permission.CAMERA)
        MLog.logInfo(logTag, "showCameraPermissionDialog alwaysDeny,$alwaysDeny")
        if (alwaysDeny) {
            list.add(cameraItem)
            list.add(jumpSettingsItem)
        } else {
            list.add(cameraRetryItem)
        }
        var targetActivity: Activity? = activity
        if (targetActivity?.isFinishing == true) {
            MLog.logInfo(logTag, "targetActivity:$targetActivity is finishing")
            targetActivity = YYActivityManager.INSTANCE.getCurrentActivity()
        }
        MLog.logInfo(logTag, "showCameraPermissionDialog targetActivity:$targetActivity")
        if (targetActivity == null) {
            MLog.logError(logTag, "showCameraPermissionDialog targetActivity == null,return")
            return
        }
        // Unlike showCameraPermission, the dialog is shown for the retry case too, and the
        // permission request starts only when the user presses OK.
        currentDialogManager = PermissionDialogManager(targetActivity).setItems(list).setListener(object :
            IDialogListener {
            override fun onShow() {
            }

            override fun onOk() {
                // Two items means alwaysDeny, so OK only opens app settings and returns; neither
                // block nor forbidRunnable runs from this path.
                if (list.size > 1) {
                    MiscUtils.openAppSettingsForResult(activity, -1)
                    return
                }
                MLog.logInfo(logTag, "onOk, alwaysDeny:$alwaysDeny")
                if (!alwaysDeny) {
                    showTipsView(content, targetActivity)
                }
                AndPermission.B(activity).b().d(Manifest.permission.CAMERA).a {
                    MLog.logInfo(logTag, "onGranted")
                    hideTipsView()
                    block.run()
                }.c {
                    MLog.logInfo(logTag, "onDenied")
                    hideTipsView()
                    forbidRunnable?.run()
                }.start()
            }

            // Cancel runs forbidRunnable for both the one-item and the two-item dialog.
            override fun onCancel() {
                forbidRunnable?.run()
            }

        })
        currentDialogManager?.show()
    }
}
