/*
 * Per-module handle that binds itself to every matching binder when created, forwards calls
 * through JsBinders, and must be released to unbind.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

class JsModuleFinder(private val moduleName: String) {

    init {
        JsBinders.injectModule(this, moduleName)
    }

    fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?, jsApiParam: JsApiParam?): String? {
         return JsBinders.invoke(this, moduleName, method, param, callback, jsApiParam)
    }

    fun release() {
        JsBinders.release(this, moduleName)
    }
}
