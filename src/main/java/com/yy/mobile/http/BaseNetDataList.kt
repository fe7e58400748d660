/*
 * List-payload twin of BaseNetData, with the same code, message and exception fields, data as a
 * list, and the same rule that code 0 means success.
 */
package com.yy.mobile.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 网络请求基础数据封装,返回值是集合
 *
 */
@Keep
data class BaseNetDataList<T>(@SerializedName("code")
                              var code: Int = 0,
                              @SerializedName("message")
                              var message: String? = "",
                              @SerializedName("data")
                              var data: List<T>? = null,
                              @SerializedName("exception")
                              var exception: Throwable? = null,
                              ) {
    fun isSuccess(): Boolean {
        return code == 0
    }

    fun netMsg(): String {
        return ("BaseNetDataList(code=" + code + ", message='" + message + "', exception='" + exception + "')")
    }

    /**
     * Overrides the generated data-class toString; netMsg gives the same text without the data
     * list.
     */
    override fun toString(): String {
        return ("BaseNetDataList(code=" + code + ", message='" + message + "', data='" + data + "', exception='" + exception + "')")
    }

    companion object {
        /**
         * Reuses BaseNetData.CODE_REQUEST_ERROR, so both envelopes report request failures with
         * the same code, -15, and data stays null.
         */
        fun <T> error(t: Throwable?): BaseNetDataList<T> {
            val netData = BaseNetDataList<T>()
            netData.code = BaseNetData.CODE_REQUEST_ERROR
            netData.exception = t
            return netData
        }
    }
}
