/*
 * Response bean with a status code, a message and a list of EffectGroup.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import tv.athena.live.beauty.core.tempdata.EffectGroup

@Keep
data class OvoData constructor(
    val code: Int,
    val msg: String,
    val data: List<EffectGroup>
)
