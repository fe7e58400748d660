/*
 * Shows one configurable AlertDialog at a time for web page requests, built from JsDialogParams:
 * the button style picks a layout, each text field fills or hides its view, and colors are parsed
 * leniently. The handler keeps the current dialog, so a new showDialog call or dismissDialog
 * closes the old one, and button clicks dismiss it before notifying the DialogListener.
 */
package tv.athena.revenue.payui.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import tv.athena.live.beauty.utils.KT

import tv.athena.revenue.payui.R
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.webview.JsDialogParams

class JsDialogHandler(private val uiConfig: PayUIKitConfig?) {
    interface DialogListener {
        fun onPositive()
        fun onNegative()
    }

    /**
     * Holds the last dialog shown by this handler; it is set only after the dialog is fully built.
     */
    private var dialog: AlertDialog? = null

    /**
     * A null color keeps the layout's color; strings that fail to parse are silently skipped.
     */
    private fun setTextColorSafe(textView: TextView, color: String?) {
        color?.let {
            try {
                textView.setTextColor(Color.parseColor(it))
            } catch (e: Exception) { /* ignore invalid color */
            }
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun showDialog(context: Context, params: JsDialogParams, listener: DialogListener?) {
        // Returns before the dismiss below, so a dialog that is already open stays visible.
        if (uiConfig == null) {
            RLog.error(TAG, "showDialog: ignore, config is null")
            return
        }
        dialog?.dismiss()

        val builder = AlertDialog.Builder(context, R.style.m2)

        // Style 0 picks one layout and every other value picks the other; the themed wrapper makes
        // theme attributes in either layout resolve to the configured theme.
        val contentView = if (params.buttonStyle == 0) {
            LayoutInflater.from(ContextThemeWrapper(context, ThemeUtil.getThemeResId(uiConfig)))
                .inflate(R.layout.h0, null, false)
        } else {
            LayoutInflater.from(ContextThemeWrapper(context, ThemeUtil.getThemeResId(uiConfig)))
                .inflate(R.layout.i0, null, false)
        }

        builder.setView(contentView)

        // Each view is optional; a null title hides the view instead of showing empty text, and
        // the same rule applies to the message and both buttons.
        contentView.findViewById<TextView>(R.id.w1)?.let {
            params.title?.let { title ->
                it.text = title
                setTextColorSafe(it, params.titleColor)
                it.visibility = View.VISIBLE
            } ?: run { it.visibility = View.GONE }
        }

        contentView.findViewById<TextView>(R.id.u1)?.let {
            params.message?.let { msg ->
                it.text = msg
                setTextColorSafe(it, params.messageColor)
                it.visibility = View.VISIBLE
            } ?: run { it.visibility = View.GONE }
        }

        contentView.findViewById<Button>(R.id.v1)?.let {
            params.negativeText?.let { neg ->
                it.text = neg
                it.visibility = View.VISIBLE
                // The dismiss runs before the callback, so the listener sees the dialog already
                // closed; with a null listener the click only dismisses.
                it.setOnClickListener {
                    dialog?.dismiss()
                    listener?.onNegative()
                }
            } ?: run { it.visibility = View.GONE }
        }

        contentView.findViewById<Button>(R.id.x1)?.let {
            params.positiveText?.let { pos ->
                it.text = pos
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    dialog?.dismiss()
                    listener?.onPositive()
                }
            } ?: run { it.visibility = View.GONE }
        }

        // The dialog is created but not yet shown, so its window background can still be replaced.
        val alertDialog = builder.create()
        // gradient background when both colors are given, otherwise a plain rounded background
        KT.safeLet(params.backgroundStartColor, params.backgroundEndColor) { startColor: String, endColor: String ->
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // If either color fails to parse, the window stays transparent and the layout's own
            // background remains.
            try {
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
                )
                // The eight values are the x and y radii for the four corners, all 12 pixels.
                gradientDrawable.cornerRadii = floatArrayOf(12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f)
                contentView.setBackground(gradientDrawable)
            } catch (e: Exception) {
                /* ignore parse error */
            }
        } ?: run {
            // A missing background color means white.
            val bgColor = params.backgroundColor ?: "#FFFFFF"
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            try {
                // The transparent window plus this drawable leaves only a rounded fill visible.
                val roundedConfig = RoundedCornerDrawable(12.0f, Color.parseColor(bgColor))
                contentView.setBackground(roundedConfig)
            } catch (e: Exception) {
                /* ignore parse error */
            }
        }

        dialog = alertDialog
        alertDialog.show()
    }

    companion object {
        const val TAG = "JsDialogHandler"
    }
}
