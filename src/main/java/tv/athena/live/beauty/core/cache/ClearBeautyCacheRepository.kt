/*
 * Tracks whether a beauty cache clear is running. One process-wide StateFlow, starting at Idle, is
 * written by updateState, polled by isBeautyCacheClearFinish and awaited by
 * ensureBeautyCacheClearFinish.
 */
package tv.athena.live.beauty.core.cache

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import tv.athena.live.beauty.utils.LogWrapper

internal object ClearBeautyCacheRepository {
  private const val TAG = "ClearBeautyCacheRepository"

  private val stateFlow : MutableStateFlow<ClearBeautyCacheState> = MutableStateFlow(ClearBeautyCacheState.Idle)

  suspend fun ensureBeautyCacheClearFinish() {
    LogWrapper.info(TAG, "[ensureBeautyCacheClearFinish] start, mClearBeautyCacheState:" + stateFlow.value)
    // Returns at once when the state is already Idle, since a StateFlow replays its current value;
    // otherwise it suspends until updateState sets Idle.
    stateFlow.first {
      it is ClearBeautyCacheState.Idle
    }
    LogWrapper.info(TAG, "[ensureBeautyCacheClearFinish] end")
  }

  fun getStateFlow(): StateFlow<ClearBeautyCacheState> {
    return stateFlow
  }

  fun updateState(state: ClearBeautyCacheState) {
    LogWrapper.info(TAG, "[updateClearBeautyCacheState] state:${state}")
    // Setting a value equal to the current one does not notify collectors.
    stateFlow.value = state
  }

  fun isBeautyCacheClearFinish(): Boolean {
    LogWrapper.info(
      TAG,
      "[ensureBeautyCacheClearFinish] isBeautyCacheClearFinish:${stateFlow.value}"
    )
    return stateFlow.value == ClearBeautyCacheState.Idle
  }
}
