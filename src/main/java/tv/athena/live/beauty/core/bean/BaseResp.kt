/*
 * Response bean holding a timestamp string, which can be written back out as a JSONObject.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class BaseResp(
    val timestamp: String
) {

    /**
     * JSONObject.put declares JSONException, hence the annotation.
     */
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("timestamp", timestamp)
        return jsonObject
    }
}
