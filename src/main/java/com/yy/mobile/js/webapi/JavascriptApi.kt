package com.yy.mobile.js.webapi

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * The JS bridge object put into a page: it holds the API modules that page script invokes and is
 * added to (create) or taken from (release) the WebView under one or more names.
 */
interface JavascriptApi {
    fun addApiModule(module: IApiModule)

    fun removeApiModule(moduleName: String)

    fun create()

    fun create(projectName: MutableList<String>)

    fun release()

    fun release(projectName: MutableList<String>)
}
