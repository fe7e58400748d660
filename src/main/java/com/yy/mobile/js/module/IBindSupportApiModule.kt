package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * A module type shared by many pages: each call names the page (any) whose modules it works on.
 */
interface IBindSupportApiModule {
    fun moduleName(): String

    fun addApiModule(any: Any, module: IApiModule)

    fun getModules(any: Any): List<IApiModule>

    fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult

    fun release(any: Any)

    fun removeApiModule(any: Any, module: IApiModule)

    fun removeApiModuleByName(any: Any, name: String)
}
