/*
 * Parses the string into data with a new Gson; with no class, data stays null.
 */
package com.yy.mobile.js

import com.google.gson.Gson

/**
 * data的js到java传递中自动转换
 */
data class JsonParam<T>(private val originStr: String?, private val clazz: Class<T>?) {

    var data: T? = null // 此处得到结果

    init {
        if (clazz != null) {
            data = Gson().fromJson(originStr, clazz)
        }
    }
}
