/*
 * Each emitted Bitmap is handed to captureAndRecognize, and emit returns only after that call
 * does, so the collecting coroutine waits on recognition.
 */
package com.dorlania.rtc

import android.graphics.Bitmap
import com.dorlania.rtc.widget.mask.LiveBottomMaskLayer
import kotlinx.coroutines.flow.FlowCollector

/** 将收到的 Bitmap 转交给 LiveBottomMaskLayer。 */
class RtcVideoActivityMaskCollector(
    private val layer: LiveBottomMaskLayer,
) : FlowCollector<Bitmap> {
    override suspend fun emit(value: Bitmap) {
        layer.captureAndRecognize(value)
    }
}
