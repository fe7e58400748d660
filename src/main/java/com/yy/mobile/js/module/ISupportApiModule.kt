package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * A module that stands for several modules of one name, added and removed one by one.
 */
interface ISupportApiModule : IApiModule {
    fun addApiModule(module: IApiModule)

    fun getModules(): List<IApiModule>

    fun removeApiModule(module: IApiModule)

    fun removeApiModuleByName(name: String)
}
