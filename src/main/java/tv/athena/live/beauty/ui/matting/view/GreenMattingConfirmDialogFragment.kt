/*
 * Shows a centered confirm dialog and hands the user's choice back through a coroutine
 * continuation. Its title, message, button texts and close behaviour come from a
 * ConfirmDialogBuilder. The confirm and cancel buttons store true or false in confirmed and then
 * dismiss. The continuation is resumed only in onDestroy, with whatever was stored, so a dialog
 * closed by the back key or an outside touch resumes with null. Both dialogBuilder and
 * continuation must be assigned before the fragment is shown; with no builder the inflated layout
 * is left unfilled and the window keeps its default cancel behaviour.
 */
package tv.athena.live.beauty.ui.matting.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.core.view.isVisible
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.utils.LogWrapper

class GreenMattingConfirmDialogFragment : NoTitleDialogFragment() {

    /**
     * Null means neither button was pressed; onDestroy passes this value to the continuation
     * unchanged.
     */
    private var confirmed: Boolean? = null // dialog用户点击确定，取消的结果

    private companion object{
        private const val TAG = "GreenMattingConfirmDialogFragment"
    }

    //传递成功或者失败的结果
    var continuation: Continuation<Boolean?>? = null

    //自己定义的弹窗样式
    var dialogBuilder: ConfirmDialogBuilder? = null

    /**
     * Makes the window transparent and centered and applies the builder's cancel flags. When the
     * builder is not cancelable, it also installs a key listener so the back key cannot close the
     * dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setGravity(Gravity.CENTER)
            // The 700 here is raw pixels; onStart later replaces this width with 315dp.
            it.setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT)// 居中显示
        }
        dialogBuilder?.let {
            dialog.setCanceledOnTouchOutside(it.canceledOnTouchOutside)
            dialog.setCancelable(it.cancelable)
            if (!it.cancelable) {
                // The listener returns true for KEYCODE_BACK, so every back key event is consumed
                // before the dialog can react to it.
                dialog.setOnKeyListener { dialogInterface, keyCode, event -> isBackKey(dialogInterface, keyCode, event) }
            }
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_green_matting_confirm, container, false)
    }

    /**
     * Delivers the stored result at most once: the continuation is resumed with true, false or
     * null, then cleared so a later destroy cannot resume it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info(TAG, "onDestroy: $this")
        continuation?.let {
            val result = confirmed
            LogWrapper.info(TAG, "resume: $result")
            it.resume(result)
        }
        continuation = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a builder no text or click listeners are set, so the buttons do nothing.
        val builder = dialogBuilder ?: return
        //弹窗标题
        val titleView = requireView().findViewById<TextView>(R.id.homepage_confirm_title)
        titleView.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod lets clickable spans in the title respond to taps; the transparent
        // highlight hides the tint shown on a pressed link.
        titleView.movementMethod = LinkMovementMethod.getInstance()
        titleView.text = builder.title
        val scrollView = requireView().findViewById<ScrollView>(R.id.homepage_confirm_message_scroll)
        val message = builder.message
        if (message != null) {
            scrollView.isVisible = true
            val messageView = requireView().findViewById<TextView>(R.id.homepage_confirm_message)
            messageView.text = message
            messageView.highlightColor = Color.TRANSPARENT
            messageView.movementMethod = LinkMovementMethod.getInstance()
            messageView.gravity = builder.messageGravity
        } else {
            scrollView.isVisible = false
        }

        //没有消息内容时，调整标题上下的间距
        if (builder.message == null) {
            val topHeight = 40F.floatDpToPx()
            val topSpace = requireView().findViewById<Space>(R.id.homepage_confirm_title_top_spacing)
            // Assigning layoutParams back through the setter requests a new layout; changing
            // height on the existing object alone would not.
            topSpace.layoutParams = topSpace.layoutParams.also { it.height = topHeight }
            val bottomHeight = 26F.floatDpToPx()
            val bottomSpace = requireView().findViewById<Space>(R.id.homepage_confirm_title_bottom_spacing)
            bottomSpace.layoutParams = bottomSpace.layoutParams.also { it.height = bottomHeight }
        }
        //确认按钮，点击后消失
        val confirm = requireView().findViewById<TextView>(R.id.homepage_confirm_ok)
        confirm.text = builder.confirmText
        confirm.setOnClickListener { onConfirmClick(this, it) }
        //取消按钮，点击后消失
        val cancel = requireView().findViewById<TextView>(R.id.homepage_confirm_cancel)
        val cancelText = builder.cancelText
        // A null cancelText hides the cancel button, leaving confirm as the only way to answer.
        if (cancelText != null){
            cancel.isVisible = true
            cancel.text = cancelText
            cancel.setOnClickListener{ onCancelClick(this, it) }
        }else{
            cancel.isVisible = false
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        LogWrapper.info(TAG, "dialog canceled")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "dialog dismissed")
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                // onStart runs after onCreateDialog, so the 315dp width set here wins over the
                // earlier 700px; dimAmount 0.5 darkens the screen behind by half.
                attributes = attributes?.also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.width = 315F.floatDpToPx()
                    it.dimAmount = 0.5f
                }
            }
        }
    }

    /**
     * dismissAllowingStateLoss still dismisses after the host has saved its state; the false
     * stored here reaches the caller later, from onDestroy.
     */
    private fun onCancelClick(fragment: GreenMattingConfirmDialogFragment, view: View) {
        LogWrapper.info(TAG, "dialog cancel click")
        fragment.confirmed = false
        fragment.dismissAllowingStateLoss()
    }

    private fun onConfirmClick(fragment: GreenMattingConfirmDialogFragment, view: View) {
        LogWrapper.info(TAG, "dialog confirm click")
        fragment.confirmed = true
        fragment.dismissAllowingStateLoss()
    }

    /**
     * 拦截对话框的返回键
     */
    private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key code is checked, so both the down and up events of the back key are
        // consumed.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

}
