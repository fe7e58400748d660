/*
 * Pairs a data string with its own timestamp, serialized together as one JSONObject.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class YYDataFlat(
    val data: String,
    val timestamp: String
) {
  fun toJsonObject(): JSONObject {
    return JSONObject().apply {
      put("data", data)
      put("timestamp", timestamp)
    }
  }
}
