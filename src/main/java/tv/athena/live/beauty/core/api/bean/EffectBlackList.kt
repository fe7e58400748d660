/*
 * Gson-mapped effect blacklist, where the JSON key "function" fills effects.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class EffectBlackList(
    @SerializedName("function")
    val effects: List<String>,
)
