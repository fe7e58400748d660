/*
 * A response counts as successful only when its code is 0.
 */
@file:JvmName("BaseResponseKt")

package com.yy.mobile.http.rsp

fun BaseResponse<*>.succeeded(): Boolean {
    return code == 0
}
