/*
 * Marks which of two TextViews is active for a Boolean state. True selects textView with
 * colorUpperN and deselects textView1 with B0, and false does the reverse. Both views are updated
 * on every emission, so exactly one is selected afterwards.
 */
package com.yy.dorlania.preview

import android.content.Context
import android.widget.TextView
import com.yy.dorlania.R
import kotlinx.coroutines.flow.FlowCollector

internal class MirrorTextColorCollector(
    private val textView: TextView,
    private val context: Context,
    private val textView1: TextView
) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Colors are resolved through the given context on each emission, so the context must
            // still be valid while the flow is collected.
            textView.setTextColor(context.getColor(R.color.colorUpperN))
            textView.isSelected = true
            textView1.isSelected = false
            textView1.setTextColor(context.getColor(com.yy.mobile.framework.R.color.B0))
        } else {
            textView.setTextColor(context.getColor(com.yy.mobile.framework.R.color.B0))
            textView.isSelected = false
            textView1.setTextColor(context.getColor(R.color.colorUpperN))
            textView1.isSelected = true
        }
    }
}
