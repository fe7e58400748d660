/*
 * Wraps a data string, serialized as a one-key JSONObject under "data".
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class YYData(
    val data: String
) {
  fun toJsonObject(): JSONObject {
    return JSONObject().apply {
      put("data", data)
    }
  }
}
