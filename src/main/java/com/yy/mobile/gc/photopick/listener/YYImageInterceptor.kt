package com.yy.mobile.gc.photopick.listener

/**
 * Lets the host take over a launch: when shouldIntercept() is true the picker opens nothing.
 */
interface YYImageInterceptor {
    fun shouldIntercept(): Boolean
}
