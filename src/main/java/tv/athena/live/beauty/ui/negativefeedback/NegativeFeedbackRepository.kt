package tv.athena.live.beauty.ui.negativefeedback

import android.os.SystemClock
import com.yy.dorlania.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.cameraService
import tv.athena.live.beauty.component.negative.NegativeComponent
import tv.athena.live.beauty.component.negative.statistics.NegativeStatisticsReport
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener

/**
 * Watches the preview for bad results while the camera previews: the engine's negative-feedback identifier (a dirty
 * lens, a portrait off centre), the device's shaking and the face identifier, checked at each identifier result and
 * shake reading. A bad state that lasts for its toast's monitor time shows the toast's tip, at most its show times
 * per session and never within [TOAST_GAP_MS] of another tip, and each tip shown is reported.
 */
class NegativeFeedbackRepository(
    private val context: BeautyComponentContext,
    private val component: NegativeComponent,
    private val videoEffectApi: IVideoEffectService,
    private val scope: CoroutineScope,
) {
    companion object {
        private const val TAG = "NegativeFeedbackRepository"
        private const val IDENTIFY_INTERVAL_SECOND = 0.5
        private const val TOAST_GAP_MS = 10_000L
    }

    private val _resultFlow = MutableStateFlow<NegativeFeedbackResult?>(null)

    /** The identifier's latest result, null before the first. */
    val resultFlow: StateFlow<NegativeFeedbackResult?> = _resultFlow

    private val _shakeFlow = MutableStateFlow(false)

    /** Whether the device shook in the shake detector's last window. */
    val shakeFlow: StateFlow<Boolean> = _shakeFlow

    /** The least detection score at which a portrait's position counts. */
    val tipThreshold = 0.6f

    private val dirtyToast = toast(R.string.negative_feedback_dirty, "dirty")
    private val deviateToast = toast(R.string.negative_feedback_deviate, "portrait_deviate")
    private val shakeToast = toast(R.string.negative_feedback_shake, "shake")
    private val noFaceToast = toast(R.string.negative_feedback_no_face, "face_not_detected")

    /** When each bad state began (0 while it does not hold), and when the last tip showed. */
    private val times = ToastTime(0, 0, 0, 0, 0)
    private val shownCounts = HashMap<String, Int>()
    private val statistics = NegativeStatisticsReport(context)
    private val identifier = videoEffectApi.getNegativeFeedbackIdentifier()

    private val shakeDetector = ShakeDetector().apply {
        setListener(object : OnShakeListener {
            override fun onShake(isShake: Boolean, shakeValue: Double) {
                _shakeFlow.value = isShake
                checkAll()
            }
        })
    }

    init {
        LogWrapper.info(TAG, "init: $component, identifier=$identifier")
        identifier?.setIdentifyInterval(IDENTIFY_INTERVAL_SECOND)
        identifier?.setIdentifyListener(object : INegativeFeedbackListener {
            override fun onIdentifyNegativeFeedback(data: INegativeFeedbackListener.NegativeFeedbackData) {
                _resultFlow.value = NegativeFeedbackResult(data.fuzzyType, data.detectionScore, data.facePosition)
                checkAll()
            }
        })
        scope.launch {
            context.commonService.cameraService.previewState.collect { identifier?.enableIdentify(it) }
        }
    }

    /** Checks each bad state with the latest result, shake and faces (faces unknown until the face identifier answers). */
    @Synchronized
    private fun checkAll() {
        val result = resultFlow.value
        val faces = context.commonService.getFaceIdentifierFlow().value
        val now = SystemClock.elapsedRealtime()
        times.dirtyTime = check(dirtyToast, result?.getFuzzy() == 0, times.dirtyTime, now)
        times.portraitDeviateTime = check(
            deviateToast, result != null && result.getScore() >= tipThreshold && result.getPosition() == 1,
            times.portraitDeviateTime, now
        )
        times.shakeTime = check(shakeToast, shakeFlow.value, times.shakeTime, now)
        times.faceNotDetectedTime = check(noFaceToast, faces != null && faces.frames.isEmpty(), times.faceNotDetectedTime, now)
    }

    private fun toast(text: Int, label: String) =
        NegativeFeedbackToast(safeContextWrapper.getString(text), 3000L, 1, TAG, label)

    /** Gives when the bad state of [toast] began, showing its tip once the state has lasted the toast's monitor time. */
    private fun check(toast: NegativeFeedbackToast, bad: Boolean, since: Long, now: Long): Long {
        if (!bad) return 0
        val start = if (since == 0L) now else since
        val shown = shownCounts[toast.getReportName()] ?: 0
        if (now - start >= toast.getMonitorDuration() && shown < toast.getShowCount() &&
            (times.resetTime == 0L || now - times.resetTime >= TOAST_GAP_MS)
        ) {
            LogWrapper.info(toast.getTagName(), "show tip: $toast")
            shownCounts[toast.getReportName()] = shown + 1
            times.resetTime = now
            toastService.showToast(toast.getToastText())
            statistics.reportToastShow(toast.getReportName())
        }
        return start
    }

    fun release() {
        LogWrapper.info(TAG, "release")
        identifier?.setIdentifyListener(null)
        identifier?.enableIdentify(false)
        shakeDetector.unregister()
    }
}
