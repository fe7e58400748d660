package tv.athena.live.beauty.core

import tv.athena.live.beauty.core.bean.Result

/**
 * error code telling the caller to use beauty offline data
 */
const val offlineDataErrorCode = -120

/**
 * Carried by offlineDataFailure. The negative codes -120 and -220 tell the two fallback cases
 * apart, whatever the text says.
 */
const val offlineDataMessage = "please using beauty offline data"

/**
 * error code telling the caller to use only the local user config
 */
const val localConfigErrorCode = -220

const val localConfigMessage = "only use local user config"

/**
 * Kept apart from the negative fallback codes above.
 */
const val fallbackErrorCode = 50333

const val statisticsReportTag = "[statistics-report]"

const val allScope = "all"

/**
 * Status strings for reports. A timeout is its own outcome, not a failure.
 */
const val timeoutStatus = "timeout"

const val successStatus = "success"

const val failureStatus = "failure"

const val intelligentShapeTag = "IntelligentShape"

/**
 * failure telling the caller to use beauty offline data
 */
fun getOfflineDataFailure() = Result.Failure(offlineDataErrorCode, offlineDataMessage)

/**
 * failure telling the caller to use only the local user config
 */
fun getLocalConfigFailure() = Result.Failure(localConfigErrorCode, localConfigMessage)
