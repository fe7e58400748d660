/*
 * Gson-mapped response envelope holding a status code, an optional message and a typed data
 * payload.
 */
package com.yy.mobile.http.rsp

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: T? = null
) : BaseEntity()
