/*
 * Generic Serializable response envelope holding a code, a message and typed data, where success
 * means code 0.
 */
package com.yy.mobile.reactnative.manager.request.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class YYRnResponse<T> : Serializable {

    companion object {
        /**
         * Builds a failed response with no data; the code defaults to -1, which isSuccess treats
         * as failure.
         */
        fun <T> createError(errorMsg: String, code: Int = -1): YYRnResponse<T> {
            return YYRnResponse<T>().apply {
                this.code = code
                message = errorMsg
            }
        }
    }

    /**
     * 0为success
     */
    @SerializedName("code")
    var code = -1

    @SerializedName("message")
    var message: String? = ""

    @SerializedName("data")
    var data: T? = null

    var contentMd5: String? = null

    fun isSuccess() = code == 0

}
