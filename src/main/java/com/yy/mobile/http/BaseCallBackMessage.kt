/*
 * Immutable record of a state change (old, new and current state) and a size, read through plain
 * getters.
 */
package com.yy.mobile.http

data class BaseCallBackMessage (
    private val oldState:Int,
    private val newState:Int,
    private val currentState:Int,
    private val currentSize: Long ) {
    fun getOldStateValue()= oldState
    fun getNewStateValue()= newState
    fun getState()= currentState
    fun getSize()= currentSize
}
