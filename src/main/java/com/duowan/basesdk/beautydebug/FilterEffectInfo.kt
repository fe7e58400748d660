/*
 * Immutable pair of a filter effect's name and its numeric id.
 */
package com.duowan.basesdk.beautydebug

import androidx.annotation.Keep

@Keep
data class FilterEffectInfo(val name: String, val effectId: Int)
