/*
 * Serializes a user's beauty configuration to a JSON string, with each nested bean supplying its
 * own JSONObject.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class UserConfigWrapper(
    val baseResp: BaseResp,
    val yyData: YYData?,
    val yyDataFlat: YYDataFlat?,
    val lastBeautyVersion: String?,
    val visualEffects: VisualEffect?,
    val timestamp: String
) {
  fun toJsonString(): String {
    return JSONObject().apply {
      put("baseResp", baseResp.toJsonObject())
      yyData?.let { put("yyData", it.toJsonObject()) }
      yyDataFlat?.let { put("yyDataFlat", it.toJsonObject()) }
      // JSONObject.put drops the key when given a null value, so a null version writes no key.
      put("lastBeautyVersion", lastBeautyVersion)
      visualEffects?.let { put("visualEffect", it.toJsonObject()) }
      put("timestamp", timestamp)
    }.toString()
  }
}
