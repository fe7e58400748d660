/*
 * Shows an upgrade prompt as a DialogFragment with a title, a message and one upgrade button.
 * Callers set the texts, the force flag and onUpgradeClick on the instance before it is shown.
 * onCreate turns the force flag into cancelability, onCreateDialog styles the window, onCreateView
 * binds the texts and the click, and onStart applies the window size again.
 */
package com.yy.dorlania.upgrade

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.yy.dorlania.R
import com.yy.mobile.util.log.MLog

class PluginUpgradeDialog : DialogFragment() {

    private var title: String = ""
    private var message: String = ""
    // 是否为强制更新
    private var forceUpdate: Boolean = false
    var onUpgradeClick: (()->Unit)? = null

    companion object {
        private const val TAG = "PluginUpgradeDialog"
    }

    /**
     * Read only in onCreate, so it must be set before the fragment is created to affect whether
     * the dialog can be cancelled.
     */
    fun setForceUpdate(force: Boolean) {
        forceUpdate = force
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    private fun bindViews(view: View) {
        // An empty title or message leaves whatever text the layout already holds.
        if (message.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_message).text = message
        }
        if (title.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_title).text = title
        }
        // The dialog is dismissed on every click, even when no callback is set, and in that case
        // nothing is logged.
        val onClickListener = View.OnClickListener { view ->
            onUpgradeClick?.let {
                it.invoke()
                MLog.logInfo("PluginUpgradeDialog", "upgrade button clicked!")
            }
            dismiss()
        }
        view.findViewById<View>(R.id.btn_upgrade).setOnClickListener(onClickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //非强制更新情况允许点击返回键消失或者触摸外部消失
        val cancelable = !forceUpdate
        setCancelable(cancelable)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            // 设置背景阴影
            it.setDimAmount(0.4f)
            // 设置对话框的宽高
            it.setLayout(DensityUtil.dp2px(291f), ViewGroup.LayoutParams.WRAP_CONTENT)
            // 弹窗本身背景透明
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_plugin_upgrade, container)
        // 绑定事件
        bindViews(view)

        MLog.logInfo(TAG, "onCreateView")
        return view
    }

    override fun onStart() {
        super.onStart()
        // Same 291 dp width as in onCreateDialog, applied again after super.onStart has shown the
        // dialog.
        dialog?.window?.let {
            // 设置对话框的宽高
            it.setLayout(DensityUtil.dp2px(291f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
