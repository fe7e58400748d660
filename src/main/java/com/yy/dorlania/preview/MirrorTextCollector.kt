/*
 * Shows a Boolean mirror state on one TextView. True sets the first fixed label, full opacity and
 * the drawableUpperW start icon. False sets the second label, 0.7 alpha and the drawableUpperV
 * start icon.
 */
package com.yy.dorlania.preview

import android.widget.TextView
import com.yy.dorlania.R
import kotlinx.coroutines.flow.FlowCollector

internal class MirrorTextCollector(private val textView: TextView) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            textView.text = "微信镜像开"
            textView.alpha = 1f
            // Only the start drawable is set. Passing 0 for the top, end and bottom positions
            // leaves no drawable there.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.drawableUpperW,
                0,
                0,
                0
            )
        } else {
            textView.text = "微信镜像关"
            textView.alpha = 0.7f
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.drawableUpperV,
                0,
                0,
                0
            )
        }
    }
}
