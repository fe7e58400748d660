/*
 * Sends a click to RtcVideoActivity with one shared LongRef: kind 0 calls onThrottledClick, and
 * any other kind calls onThrottledActionClick.
 */
package com.dorlania.rtc

import android.view.View
import kotlin.jvm.internal.Ref

class RtcVideoClickListener(
    val ref: Ref.LongRef,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) = when (kind) {
        0 -> RtcVideoActivity.onThrottledClick(ref, v)
        else -> RtcVideoActivity.onThrottledActionClick(ref, v)
    }
}
