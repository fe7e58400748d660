/*
 * Shows an upgrade prompt dialog with a title, an optional version line, scrollable release notes
 * and confirm/later buttons, then reflects download progress inside the same dialog. newInstance
 * packs the inputs into fragment arguments, and createUpgradeView reads them back when the view is
 * built. The download side drives the IDownloadUi callbacks, which swap the buttons for a progress
 * bar and record downStatus. That status is handed to confirmListener on each confirm click and to
 * dismissListener when the dialog closes. onViewCreated sets the shared popup-showing flag in
 * UpgradeStatus and onDismiss clears it; callbacks arriving before the views exist change only
 * downStatus.
 */
package com.yy.mobile.gc.upgrade

import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import com.yy.android.sniper.api.darts.DartsApi
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.gone
import com.yy.mobile.util.visible
import com.yy.mobile.util.log.MLog
import com.yy.dorlania.R

class UpgradeApkPopupComponent : SafeDialogComponent(), IDownloadUi {

    companion object {

        private const val titleKey = "TITLE"

        private const val versionKey = "VERSION"

        private const val contentKey = "CONTENT"

        private const val isForceKey = "IS_FORCE"

        private const val lastProgressKey = "LAST_PROGRESS"

        /**
         * Inputs go into the arguments Bundle rather than fields, so a fragment the framework
         * recreates still gets them back in createUpgradeView.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            version: String,
            content: String,
            isForce: Boolean,
            lastProgress: Int
        ): UpgradeApkPopupComponent {
            return UpgradeApkPopupComponent().apply {
                arguments = Bundle().apply {
                    putString(titleKey, title)
                    putString(versionKey, version)
                    putString(contentKey, content)
                    putBoolean(isForceKey, isForce)
                    putInt(lastProgressKey, lastProgress)
                }
            }
        }
    }

    /**
     * Stays false until createUpgradeView reads the arguments; it decides back-key handling,
     * whether the later button is shown and the button bottom margin.
     */
    private var forceUpdate: Boolean = false

    private var laterButton: TextView? = null
    private var confirmButton: TextView? = null

    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    /**
     * Any value above zero relabels the confirm button as continuing an interrupted update.
     */
    private var lastProgress: Int = 0

    /**
     * Each listener is given downStatus as it stands at the moment of the click or dismissal, so
     * the caller can branch on NONE, DOWNING, DOWNLOAD_FAILED or DOWNLOAD_FINISH.
     */
    var confirmListener: ((status: DownStatus) -> Unit)? = null
    var dismissListener: ((status: DownStatus) -> Unit)? = null
    var viewCreatedListener: (() -> Unit)? = null

    private val logTag = "UpgradeApkPopupComponent"
    override fun getDialogTag() = logTag

    /**
     * Starts as NONE and changes only through the download callbacks below.
     */
    private var downStatus = DownStatus.NONE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires the window feature request to come before content is attached, which is
        // why this runs here ahead of inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true consumes the key, so in force mode the back key never closes the dialog;
        // with outside-touch cancel also off, only the buttons or dismissDialog can close it.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                forceUpdate
            } else {
                false
            }
        }

        return createUpgradeView(inflater, container, savedInstanceState)
    }

    private fun createUpgradeView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var title = ""
        var version = ""
        var content = ""
        // If arguments are missing, the defaults stay as empty strings, false and 0.
        arguments?.apply {
            forceUpdate = this.getBoolean(isForceKey)
            title = this.getString(titleKey) ?: ""
            version = this.getString(versionKey) ?: ""
            content = this.getString(contentKey) ?: ""
            lastProgress = this.getInt(lastProgressKey)
        }

        MLog.logInfo(getDialogTag(), "onCreateUpgradeView mIsForce:$forceUpdate mLastProgress:$lastProgress")

        val dialogView = inflater
            .inflate(R.layout.layout_upgrade_popup, container, false)

        laterButton = dialogView.findViewById(R.id.tv_later)
        confirmButton = dialogView.findViewById(R.id.tv_confirm)
        progressText = dialogView.findViewById(R.id.tv_progress)
        progressBar = dialogView.findViewById(R.id.pb_progress)

        val titleTv = dialogView.findViewById<TextView>(R.id.tv_title)
        titleTv.text = title

        val versionTv = dialogView.findViewById<TextView>(R.id.tv_version)
        // An empty version hides its row entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(version)) {
            versionTv.gone()
        } else {
            versionTv.visible()
            versionTv.text = version
        }

        val contentTv = dialogView.findViewById<TextView>(R.id.tv_content)
        contentTv.text = content
        // Lets release notes longer than the view's height scroll inside the TextView.
        contentTv.movementMethod = ScrollingMovementMethod.getInstance()

        if (!forceUpdate) {
            laterButton?.visibility = View.VISIBLE
            // Dismissing here leads to onDismiss, so dismissListener still receives the current
            // status.
            laterButton?.safeClickBlock {
                MLog.logInfo(getDialogTag(), "click next time,mApkStatus:$downStatus")
                DartsApi.getDartsNullable(IBaseHiidoStatisticCore::class.java).reportEvent(
                    "60137127", Property().apply {
                        putString("butn_ste", "2")
                    }
                )
                dismissAllowingStateLoss()
            }
        } else {
            laterButton?.visibility = View.GONE
        }

        // Confirm does not close the dialog; it only reports and forwards the status, and the
        // listener decides what happens next.
        confirmButton?.safeClickBlock {
            MLog.logInfo(getDialogTag(), "click confirm mApkStatus:$downStatus")
            DartsApi.getDartsNullable(IBaseHiidoStatisticCore::class.java).reportEvent(
                "60137127", Property().apply {
                    putString("butn_ste", "1")
                }
            )
            confirmListener?.invoke(downStatus)
        }

        // For example, a lastProgress of 35 shows the resume label, while 0 keeps the layout's
        // default text.
        if (lastProgress > 0) {
            confirmButton?.text = "继续更新"
        }

        return dialogView
    }

    /**
     * Narrows the dialog to the screen width minus 84 dp of side margin; at 1080 px and density 3
     * that gives 1080 − 252 = 828 px. It also sets the confirm button's bottom margin to 16 dp in
     * force mode (48 px at density 3) and to 8 dp otherwise.
     */
    private fun adjustLayout(view: View) {
        // 设置空白部分大小, 减小宽度
        val params = view.layoutParams
        val screenWidth = ScreenUtil.getInstance().getScreenWidth()
        val horizontalMarginDp = 42 * 2
        params.width = (screenWidth
            - (horizontalMarginDp * (BasicConfig.getInstance()?.appContext?.resources ?: Resources.getSystem()).displayMetrics.density).toInt())
        view.layoutParams = params

        val buttonParams = confirmButton?.layoutParams as MarginLayoutParams
        val buttonMarginBottomDp = if (forceUpdate) 16 else 8
        buttonParams.setMargins(
            buttonParams.leftMargin,
            buttonParams.topMargin,
            buttonParams.rightMargin,
            (buttonMarginBottomDp * (BasicConfig.getInstance()?.appContext?.resources ?: Resources.getSystem()).displayMetrics.density).toInt()
        )
        confirmButton?.layoutParams = buttonParams
    }

    /**
     * While downloading, both buttons are hidden so the user cannot start another download or
     * dismiss through them.
     */
    override fun onDownloadStart() {
        MLog.logInfo(getDialogTag(), "onDownloadStart")
        downStatus = DownStatus.DOWNING
        confirmButton?.gone()
        laterButton?.gone()
        progressBar?.visible()
        progressText?.visible()
    }

    /**
     * Repeats the visibility switch from onDownloadStart so the progress view appears even if no
     * start callback came first; a progress of 42 shows "42%".
     */
    override fun updateProgress(progress: Int) {
        getDialogTag()
        MLog.logInfo(getDialogTag(), "onDownloadStart")
        downStatus = DownStatus.DOWNING
        confirmButton?.gone()
        laterButton?.gone()
        progressBar?.visible()
        progressText?.visible()
        progressBar?.progress = progress
        progressText?.text = "$progress%"
    }

    /**
     * Restores the buttons, showing later only outside force mode, and relabels confirm as retry;
     * the next confirm click passes DOWNLOAD_FAILED.
     */
    override fun onDownloadFailed() {
        MLog.logInfo(getDialogTag(), "onDownloadFailed")
        downStatus = DownStatus.DOWNLOAD_FAILED
        confirmButton?.visible()
        if (!forceUpdate) {
            laterButton?.visible()
        }
        progressBar?.gone()
        progressText?.gone()
        SingleToastUtil.showDefaultToast("下载安装包失败")
        confirmButton?.text = "重试"
    }

    /**
     * The confirm label changes to install, and the next click passes DOWNLOAD_FINISH to
     * confirmListener.
     */
    override fun onDownloadComplete() {
        MLog.logInfo(getDialogTag(), "onDownloadComplete")
        downStatus = DownStatus.DOWNLOAD_FINISH
        confirmButton?.visible()
        if (!forceUpdate) {
            laterButton?.visible()
        }
        progressBar?.gone()
        progressText?.gone()
        confirmButton?.text = "安装新版本"
    }

    override fun onDestroy() {
        super.onDestroy()
        MLog.logInfo(getDialogTag(), "onDestroy")
    }

    override fun dismissDialog() {
        MLog.logInfo(getDialogTag(), "dismissDialog mApkStatus:$downStatus")
        // Allowing state loss lets the dialog close even after the host has saved its state,
        // without throwing.
        dismissAllowingStateLoss()
    }

    /**
     * Runs for the later button and for dismissDialog alike, so the popup flag is cleared and the
     * final status reported on every close path.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        MLog.logInfo(getDialogTag(), "onDismiss mApkStatus:$downStatus")
        UpgradeStatus.setPopupShowing(false)
        dismissListener?.invoke(downStatus)
    }

    /**
     * Layout is adjusted after the view is attached, and viewCreatedListener runs before the popup
     * flag turns true; the report marks a force panel as "2" and a normal panel as "1".
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustLayout(view)
        viewCreatedListener?.invoke()
        UpgradeStatus.setPopupShowing(true)
        MLog.logInfo(getDialogTag(), "onViewCreated")
        DartsApi.getDartsNullable(IBaseHiidoStatisticCore::class.java).reportEvent(
            "60137126", Property().apply {
                putString("panel_type", if (forceUpdate) "2" else "1")
            }
        )
    }

    override fun onPause() {
        super.onPause()
        MLog.logInfo(getDialogTag(), "onPause")
    }

    override fun onResume() {
        super.onResume()
        MLog.logInfo(getDialogTag(), "onResume")
    }

    override fun onStop() {
        super.onStop()
        MLog.logInfo(getDialogTag(), "onStop")
    }
}
