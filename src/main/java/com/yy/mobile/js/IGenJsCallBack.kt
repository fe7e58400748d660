/*
 * Declares a lookup that turns a callback id into a JS callback, possibly null.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface IGenJsCallBack {

    fun genJsCallBackByName(callbackId: String?): IApiModule.IJSCallback?
}
