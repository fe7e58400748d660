/*
 * A response holding an integer code and an optional Position.
 */
package com.yy.mobile.util

import androidx.annotation.Keep

@Keep
data class IpResponse(
        val code: Int,
        val data: Position?
)
