/*
 * Wraps one shared Gson instance for converting to and from JSON. fromJson and fromJsonList let
 * Gson's exceptions reach the caller, while parseObject catches them, logs the message and returns
 * null.
 */
package tv.athena.live.beauty.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

internal object GsonUtil {
    private val gsonBuilder = GsonBuilder()
    internal val gson = Gson()


    fun <T> fromJson(values: String, clazz: Class<T>): T {
        return gson.fromJson(values, clazz)
    }


    fun <T> fromJsonList(json: String, typeToken: TypeToken<List<T>>): List<T> {
        return Gson().fromJson(json, typeToken.type)
    }

    fun getGson() = gson

    /**
     * 解析 GSON
     *
     * 解析不成功会返回 null
     * 出错不会崩溃
     *
     * @return 解析结果
     */
    fun <T> parseObject(value: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(value, clazz)
        } catch (e: Exception) {
            LogWrapper.error("GsonUtil", "parseObject Error!! ${e.message}")
            null
        }
    }


    /**
     * Gson turns a null src into the string "null", not a Kotlin null.
     */
    fun toJson(src: Any?): String? {
        return gson.toJson(src)
    }
}
