// Stand-in for the YY EVA player's utilities (com.yy.yyeva, not served).
package com.yy.yyeva.util

enum class ScaleType { FIT_XY, FIT_CENTER, CENTER_CROP }

interface IELog {
    fun i(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
