package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * The JS modules of one page: added and removed by module or name, and called by module name.
 */
interface IApiModuleManager2 {
    fun addApiModule(module: IApiModule)

    fun getModules(): List<IApiModule>

    fun invoke(moduleName: String, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult?

    fun release()

    fun removeApiModule(module: IApiModule)

    fun removeApiModuleByName(name: String)
}
