/*
 * Callback receiving a LocationErrorCode value and the exception behind a failed location request.
 */
package com.yy.mobile.location

interface OnExceptionListener {
    fun onException(@LocationErrorCode errorCode: Int, e: Exception)
}
