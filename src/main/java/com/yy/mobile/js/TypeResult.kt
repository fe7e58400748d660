package com.yy.mobile.js

/**
 * A result sent to the page as {code, msg, data}.
 */
sealed class TypeResult(val code: Int) {
    var message: String = ""

    var data: Any? = null

    /** A failed call: code -1. */
    class ERROR : TypeResult(-1)

    fun toJsString(): String = jsGson.toJson(mapOf("code" to code, "msg" to message, "data" to (data ?: "")))
}
