/*
 * Renders a centered confirm dialog from a ConfirmDialogBuilder and hands the user's choice to a
 * suspended coroutine. onCreateDialog applies window and cancel settings, onViewCreated fills the
 * title, message and buttons, and onStart resizes the window. Button clicks only record result and
 * dismiss, and onDestroy later resumes continuation with it.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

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
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.utils.LogWrapper

class CommonConfirmDialogFragment : NoTitleDialogFragment() {

    private companion object {
        private const val TAG = "DefaultConfirmDialog"
    }

    /**
     * Confirm sets true and cancel sets false. A dismissal by back key or outside touch leaves it
     * null, and the caller receives that null.
     */
    private var result: Boolean? = null
    /**
     * Assigned by CommonDialogService before show, then resumed in onDestroy and cleared.
     */
    var continuation: Continuation<Boolean?>? = null
    /**
     * Must be assigned before show. When it is null, the dialog keeps the framework's cancel
     * defaults and onViewCreated leaves the layout as inflated.
     */
    var builder: ConfirmDialogBuilder? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        LogWrapper.info(TAG, "dialog canceled")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.CENTER)
            // The width of 700 is in pixels and only holds until onStart sets the width from 315
            // dp.
            setLayout(700,ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        builder?.apply {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.setCancelable(cancelable)

            // 不可取消时拦截返回键
            if (!cancelable) {
                // Returning true consumes every back-key event, so the dialog never sees it. Other
                // keys return false and pass through.
                dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            }
        }
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.F, container, false)
    }

    /**
     * Resuming here rather than in onDismiss makes the caller wait until the fragment is torn
     * down. Clearing continuation afterwards keeps it from being resumed twice, which throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info(TAG, "onDestroy: $this")
        val con = continuation
        if (con != null) {
            val res = result
            LogWrapper.info(TAG, "resume: $res")
            con.resume(res)
        }
        continuation = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "dialog dismissed")
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                // Reassigning attributes makes the window apply the changed values. The 315 dp
                // width replaces the 700 px from onCreateDialog, and dimAmount 0.5 half-dims what
                // lies behind.
                attributes = (attributes?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = 315F.floatDpToPx()

                    dimAmount = 0.5f
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (builder != null) {
            val bd = builder!!
            // LinkMovementMethod lets ClickableSpans in the title react to taps. A transparent
            // highlightColor hides the tint they would otherwise show.
            requireView().findViewById<TextView>(R.id.L1).apply {
                highlightColor = Color.TRANSPARENT
                movementMethod = LinkMovementMethod.getInstance()
                text = bd.title
                textSize = bd.titleSize
                if (bd.titleColor != null) {
                    setTextColor(bd.titleColor!!)
                }
            }

            val scrollView = requireView().findViewById<ScrollView>(R.id.K1)
            if (bd.message != null) {
                scrollView.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.J1).apply {
                    text = bd.message
                    highlightColor = Color.TRANSPARENT
                    movementMethod = LinkMovementMethod.getInstance()
                    gravity = bd.messageGravity
                    setTextColor(bd.messageColor)
                    setTextSize(bd.messageSize)
                }
            } else {
                scrollView.visibility = View.GONE
            }

            // 没有message时，手动调整标题上下的空隙
            if (bd.message == null) {
                requireView().findViewById<Space>(R.id.G1).apply {
                    // Assigning layoutParams back, rather than only mutating them, triggers a new
                    // layout with the 40 dp and 26 dp heights.
                    layoutParams = layoutParams.apply {
                        height = 40F.floatDpToPx()
                    }
                }
                requireView().findViewById<Space>(R.id.F1).apply {
                    layoutParams = layoutParams.apply {
                        height = 26F.floatDpToPx()
                    }
                }
            }

            requireView().findViewById<TextView>(R.id.I1).apply {
                text = bd.confirmText
                setTextColor(bd.confirmColor)
                setOnClickListener {
                    LogWrapper.info(TAG, "dialog confirm click")
                    // dismissAllowingStateLoss avoids an exception when the host has already saved
                    // its state. The result reaches the caller only later, through onDestroy.
                    result = true
                    dismissAllowingStateLoss()
                }
            }

            requireView().findViewById<TextView>(R.id.H1).apply {
                // A null cancelText hides this button, which leaves confirm as the only button.
                if (bd.cancelText != null) {
                    visibility = View.VISIBLE
                    text = bd.cancelText
                    setTextColor(bd.cancelColor)
                    setOnClickListener {
                        LogWrapper.info(TAG, "dialog cancel click")
                        result = false
                        dismissAllowingStateLoss()
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }

    }
}
