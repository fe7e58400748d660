@file:JvmName("DpConversion")

package tv.athena.live.beauty.ui.newui.utils

/** Pixels of [dp] density-independent pixels, for the callers that pass the value as an argument. */
fun dpToPx(dp: Int): Int = dp.dpToPx()
