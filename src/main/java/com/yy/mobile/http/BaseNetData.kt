/*
 * Generic envelope for a server reply, mapped by Gson through the SerializedName keys: a status
 * code, a message, a typed payload and any exception from making the call.
 */
package com.yy.mobile.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 网络请求基础数据封装
 *
 */
@Keep
open class BaseNetData<T> {

    @SerializedName("code")
    var code = 0
    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: T? = null

    /**
     * An exception was thrown while making the call.
     */
    @SerializedName("exception")
    var exception: Throwable? = null

    /**
     * Only code 0 counts as success, and code starts at 0, so an instance with nothing parsed into
     * it also passes.
     */
    fun isSuccess(): Boolean {
        return code == 0
    }
    fun netMsg(): String {
        return ("BaseNetData(code=" + code + ", message='" + message + "', exception='" + exception + "')")
    }

    override fun toString(): String {
        return ("NetData(code=" + code + ", message='" + message + "', data='" + data + "', exception='" + exception + "')")
    }

    companion object {

        /**
         * Http 正常, 服务端返回的响应体为空
         */
        const val CODE_EMPTY_STR = -13

        /**
         * 客户端解析失败
         */
        const val CODE_PARSE_ERROR = -14

        /**
         * 客户端请求异常: 如连接无法建立, 断网
         */
        const val CODE_REQUEST_ERROR = -15
        /**
         * For example, error(IOException) gives code -15, null data and isSuccess() false.
         */
        fun <T> error(t: Throwable?): BaseNetData<T> {
            val data = BaseNetData<T>()
            data.code = CODE_REQUEST_ERROR
            data.exception = t
            return data
        }

    }
}
