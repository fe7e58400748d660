/*
 * Pairs a statement's result string with an optional error; success means the error is null, and
 * the message accessor returns an empty string when there is no error or message.
 */
package com.yy.luoxi.database.bridge

/**
 * MrDbBridgeResult
 *
 * Description:  MrDbBridge execute result
 */
data class MrDbBridgeResult(val result: String, val error: Throwable? = null) {
    fun getErrorMessage(): String {
        return error?.message ?: ""
    }

    fun getErrorCause(): Throwable? {
        return error
    }

    fun getResultValue(): String {
        return result
    }

    fun isSuccess(): Boolean {
        return error == null
    }

    override fun toString(): String {
        return "MrDbBridgeResult{" +
                "result: $result" +
                ", error: ${error?.message}" +
                "}"
    }
}
