/*
 * UpdateHelper reports the start, completion and failure code of a check here.
 */
package com.duowan.appupdatelib.listener

interface ICheckListener {
    fun onCheckStarted()

    fun onCheckCompleted()

    fun onCheckFailed(code: Int)
}
