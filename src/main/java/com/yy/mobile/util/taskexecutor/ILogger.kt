/*
 * Defines logging calls with default bodies. Error, info and warning calls go to android.util.Log,
 * while both debug calls do nothing unless an implementation overrides them.
 */
package com.yy.mobile.util.taskexecutor

import android.util.Log

interface ILogger {
    fun d(tag: String, message: String){

    }
    fun debugFormat(tag: String, format: String, param: String){

    }
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
    fun e(tag: String,  message: String, t: Throwable) {
        Log.e(tag, message, t)
    }
    /**
     * Logs the throwable under an empty message.
     */
    fun e(tag: String, t: Throwable){
        Log.e(tag, "", t)
    }
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
    fun w(tag: String, message: String){
        Log.w(tag, message)
    }
    fun warnWithThrowable(tag: String, message: String,t: Throwable){
        Log.w(tag, message, t)
    }
    fun warnThrowable(tag: String, t: Throwable){
        Log.w(tag, t)
    }
}
