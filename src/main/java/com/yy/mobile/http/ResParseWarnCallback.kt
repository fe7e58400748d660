/*
 * Reports a parse warning with a time cost and a nullable URL.
 */
package com.yy.mobile.http

interface ResParseWarnCallback {
    fun onParseWarning(costime:Long,curUrl:String?)
}
