/*
 * Carries only the response's message; its code and data are dropped.
 */
package com.yy.mobile.http.rsp

class DataResponseException(response: BaseResponse<*>) : ResponseException(response.message)
