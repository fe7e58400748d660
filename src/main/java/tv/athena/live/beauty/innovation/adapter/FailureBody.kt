/*
 * Holds failure details; every field has a default, so callers set only what applies.
 */
package tv.athena.live.beauty.innovation.adapter

import androidx.annotation.Keep

@Keep
data class FailureBody(
    val msg: String? = null,
    val errorCode: Int = 0,
    val throwable: Throwable? = null,
    val max: Int = 0,
    val min: Int = 0
)
