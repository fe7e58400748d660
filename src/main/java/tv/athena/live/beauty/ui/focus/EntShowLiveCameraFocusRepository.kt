/*
 * Decides whether a camera-focus tip should be shown after a double-click and publishes that
 * decision through tipStateFlow. markDoubleClick loads a CameraFocusConfig from coreEffectDataApi,
 * or builds a fixed default when none comes back, then asks ConstTipCheck and, only if that says
 * no, OnceTipCheck. Both checkers keep their counters across calls, so results depend on how many
 * double-clicks came before. resetTipChecks replaces both checkers, so counting starts again from
 * zero.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.utils.LogWrapper

class EntShowLiveCameraFocusRepository(
    private val coreEffectDataApi: ICoreEffectDataApi,
) {
    /**
     * Holds no value until something sets it; markDoubleClick loads the config on every call
     * instead of reading this flow.
     */
    private val configFlow = MutableStateFlow<CameraFocusConfig?>(null)
    private val tipState = MutableStateFlow(false)
    val tipStateFlow = tipState

    /**
     * Counts double-clicks for the life of this checker and never lowers the count, so once the
     * limit is reached every later call returns true until resetTipChecks replaces it.
     */
    class ConstTipCheck {
        private var mConstClickTime = 0

        fun checkIsShowTip(config: CameraFocusConfig): Boolean {
            LogWrapper.info(
                TAG, "[ConstTipCheck] checkIsShowTip , mConstClickTime=$mConstClickTime" +
                        ", constTipsCount=${config.constTipsCount}"
            )
            // With constTipsCount 3, calls one and two return false and move the count to 1 and 2.
            // Call three sees 2 <= 2 and returns true, and so does every call after it.
            if (config.constTipsCount - 1 <= mConstClickTime) {
                LogWrapper.info(
                    TAG,
                    "markDoubleClick , click more than constTipsCount",
                )
                return true
            }
            mConstClickTime += 1
            return false
        }
    }

    class OnceTipCheck {
        private var mOnceClickTime = 0
        private var mOnceClickClock = 0L

        /**
         * Counts double-clicks inside a window of config.interval seconds that opens at the first
         * click. With onceTipsCount 6 and interval 30, the sixth click within 30 s returns true
         * and clears the counters.
         */
        fun checkIsShowTip(config: CameraFocusConfig): Boolean {
            val intervalTime = System.currentTimeMillis() - mOnceClickClock
            LogWrapper.info(
                TAG,
                "[OnceTipCheck] checkIsShowTip , mOnceClickTime=$mOnceClickTime" +
                        " ，mOnceClickClock=$mOnceClickClock , intervalTime=$intervalTime",
            )

            return if (intervalTime < config.interval * 1000L) {
                if (config.onceTipsCount - 1 <= mOnceClickTime) {
                    LogWrapper.info(
                        TAG,
                        "markDoubleClick , click more than onceTipsCount",
                    )
                    // Setting the clock to 0 makes the next interval huge, so the next call opens
                    // a fresh window.
                    mOnceClickClock = 0
                    mOnceClickTime = 0
                    true
                } else {
                    mOnceClickTime += 1
                    false
                }
            } else {
                // The clock starts at 0, so the first call always lands here. The click that opens
                // the window counts as one.
                mOnceClickClock = System.currentTimeMillis()
                mOnceClickTime = 1
                false
            }
        }
    }

    private var constTipCheck = ConstTipCheck()
    private var onceTipCheck = OnceTipCheck()

    init {
        LogWrapper.info(TAG, "new instance")
    }

    private suspend fun fetchConfig(): CameraFocusConfig {
        return coreEffectDataApi.loadCameraFocusConfig() ?: CameraFocusConfig(3, 6, 30)
    }

    suspend fun markDoubleClick() {
        val config = fetchConfig()
        // A true from the count check short-circuits, so OnceTipCheck is not called and its
        // counters stay as they are.
        tipState.value = if (constTipCheck.checkIsShowTip(config)) {
            true
        } else {
            onceTipCheck.checkIsShowTip(config)
        }
    }

    fun resetTipChecks() {
        constTipCheck = ConstTipCheck()
        onceTipCheck = OnceTipCheck()
    }

    companion object {
        private const val TAG = "EntShowLiveCameraFocusRepository"
    }
}
