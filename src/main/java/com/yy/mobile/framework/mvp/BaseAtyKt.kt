/*
 * Defines the package-level log tag that BaseAty uses for its error messages.
 */
@file:JvmName("BaseAtyKt")

package com.yy.mobile.framework.mvp

const val TAG = "BaseAty"
