/*
 * A shared no-op INewJSCallback: its name is empty and both invoke methods ignore their parameter.
 */
package com.yy.mobile.util.javascript.apiModule

object DefaultJsCallback : INewJSCallback {
    override fun getCallbackName(): String {
        return ""
    }

    override fun invokeCallback(param: String?) {
    }

    override fun invokeCallbackWithoutJsonParse(param: String?) {
    }

}
