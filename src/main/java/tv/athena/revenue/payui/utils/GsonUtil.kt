/*
 * Wraps one shared Gson instance for JSON conversion; fromJsonSafe logs and returns null on bad
 * input, while fromJson and fromJsonList let Gson's exceptions propagate to the caller.
 */
package tv.athena.revenue.payui.utils

import com.duowan.appupdatelib.utils.CommonUtils2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

object GsonUtil {
    private val gsonBuilder = GsonBuilder()

    private val gson = Gson()

    fun <T> fromJson(values : String?, clazz: Class<T>): T? {
        return gson.fromJson<T>(values, clazz)
    }

    /**
     * Takes a TypeToken because a plain Class cannot carry the List's element type after erasure.
     */
    fun <T> fromJsonList(json: String, type: TypeToken<List<T>>) : List<T>{
        return Gson().fromJson(json, type.type)
    }

    fun getGson(): Gson {
        return gson
    }

    /**
     * Returns the same instance as getGson.
     */
    fun getGsonInstance(): Gson {
        return gson
    }

    fun <T> fromJsonSafe(value: String?, clazz: Class<T>): T? {
        return try {
            gson.fromJson<T>(value, clazz)
        } catch (ex: Exception) {
            RLog.error("GsonUtil", CommonUtils2.appendExceptionMessage(ex, StringBuilder("parseObject Error!! ")))
            null
        }
    }

    fun toJson(src: Any?): String? {
        return gson.toJson(src)
    }

}
