/*
 * Holds shared camera state as state flows that AthThunderEngineImpl reads and observes.
 */
package com.yy.dorlania.beauty

import kotlinx.coroutines.flow.MutableStateFlow

object BeautyBridge {

    val orientationFlow = MutableStateFlow(0)
    val frontCameraFlow = MutableStateFlow(true)
    val startPreviewFlow = MutableStateFlow(true)
}
