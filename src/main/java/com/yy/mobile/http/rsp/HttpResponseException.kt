/*
 * Wraps an underlying throwable as the cause of a ResponseException.
 */
package com.yy.mobile.http.rsp

class HttpResponseException(throwable: Throwable) : ResponseException(throwable)
