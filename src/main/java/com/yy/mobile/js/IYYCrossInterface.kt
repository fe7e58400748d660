package com.yy.mobile.js

/**
 * The one entry a page (WebView or RN) calls: a method of a JS module by name, with its JSON parameters
 * and the name of the callback to answer through.
 */
interface IYYCrossInterface {
    fun invoke(module: String, name: String, parameters: String, callback: String?): String
}
