/*
 * Development setup hook whose init takes a nullable Application and does nothing.
 */
package com.yy.mobile.reactnative.dev

import android.app.Application

/**
 * 开发环境初始化
 */
object YYRnDevInit {
    fun init(application: Application?) {
    }
}
