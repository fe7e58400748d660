/*
 * Sealed unchecked base for response errors, built either from a message or from a causing
 * throwable.
 */
package com.yy.mobile.http.rsp

sealed class ResponseException : RuntimeException {
    constructor(msg: String?) : super(msg)
    constructor(cause: Throwable) : super(cause)
}
