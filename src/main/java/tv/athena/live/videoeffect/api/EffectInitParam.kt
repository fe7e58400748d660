/*
 * Settings for effect initialisation: context and engine adapter are required, the rest default,
 * for example asynchronous face detection and ofpDetectMode 2.
 */
package tv.athena.live.videoeffect.api

import android.content.Context
import android.os.Looper
import tv.athena.live.videoeffect.api.adapter.ThunderEngineAdapter

data class EffectInitParam(
        val context: Context,
        val thunderEngineAdapter: ThunderEngineAdapter,
        val detectionThreadMode: FaceDetectionThreadMode = FaceDetectionThreadMode.ASYNC,
        val ofpDetectMode: Int = 2,
        val logDelegate: IEffectLog? = null,
        val eventLooper: Looper? = null,
        val notInitIdentify: Boolean = false, //不创建识别引擎
        val vn2ABValue: Int = 1
)
