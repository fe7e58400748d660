package tv.athena.util

import com.google.gson.Gson

import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * gson类库封装类
 *
 */
object JsonParser {

    /**
     * toJson
     * @param any 将此any对象转换为json字符串
     * @result json字符串
     */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    fun toJson3(any: Any): String? {
        // A new Gson is built for every call, so no settings or adapters carry over between calls.
        val gson = Gson()
        return gson.toJson(any)
    }

    /**
     * fromJson
     *
     * @param jsonStr 字符串
     * @param cls 反序列化的类型对象
     * @result 实例
     */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    fun <T> fromJson4(jsonStr: String, cls: Class<T>): T? {
        val gson = Gson()
        // Gson returns null, not an exception, for empty input, hence the nullable result.
        return gson.fromJson(jsonStr, cls)
    }

    /**
     * fromJson
     *
     * @param jsonStr 字符串
     * @param type 实例
     * @return 返回实例
     */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    fun <T> fromJsonType(jsonStr: String, type: Type): T? {
        val gson = Gson()
        // T is not checked against type; a mismatch shows up only when the caller uses the result.
        return gson.fromJson<T>(jsonStr, type)
    }

    @JvmStatic
    public inline fun <T> fromJsonBytes(byteArray: ByteArray, cls: Class<T>): T? {
        val gson = Gson()
        // Bytes are always decoded as UTF-8; malformed sequences become replacement characters
        // rather than errors.
        return gson.fromJson(String(byteArray, Charset.forName("utf-8")), cls)
    }
}
