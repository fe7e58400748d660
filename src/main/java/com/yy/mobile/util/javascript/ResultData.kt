package com.yy.mobile.util.javascript

/**
 * The answer a JS method gives the page: {code, msg, data}, code 0 for success.
 */
class ResultData @JvmOverloads constructor(@JvmField var code: Int = 0) {
    @JvmField
    var msg: String? = ""

    @JvmField
    var data: Any? = null
}
