/*
 * Stands for one JS API host. On construction it binds itself as owner in every type module known
 * to JsModules. It then routes each call to the type module registered under the module's name,
 * passing itself as the owner key. Each type module therefore keeps a separate adapter, with
 * separate child modules, for every manager.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule

class ApiModuleManagerV2(private val param: JsApiParam?) : IApiModuleManager2 {

    // Newly registered modules still need a binder for this manager.
    private fun getDefaultDealModule(name: String): AbsTypeModule? {
        // When the pair's first flag is set, the manager binds itself before use, because init
        // only covered modules known at construction; only the first listed type module is used.
        val modulesPair = JsModules.getOrRegisterModulesByName(name)
        return modulesPair.second.getOrNull(0)?.also {
            if (modulesPair.first) it.buildBinderModule(this, param)
        }
    }

    init {
        JsModules.getModules().forEach {
            it.buildBinderModule(this, param)
        }
    }

    override fun addApiModule(module: IApiModule) {
        getDefaultDealModule(module.moduleName())?.also {
            it.addApiModule(this, module)
        }
    }

    override fun getModules(): List<IApiModule> {
        return mutableListOf<IApiModule>().also {
            JsModules.getModules().map { typeModule ->
                it.addAll(typeModule.getModules(this))
            }
        }
    }

    override fun invoke(moduleName: String, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        // The first type module for the name answers and its result is returned; null means no
        // module is registered under that name.
        JsModules.getModulesByName(moduleName).forEach {
            return it.invoke(this, method, param, callback)
        }
        return null
    }

    override fun release() {
        JsModules.getModules().forEach {
            it.release(this)
        }
    }

    override fun removeApiModule(module: IApiModule) {
        getDefaultDealModule(module.moduleName())?.also {
            // Removal goes by name, so the first child under that name is dropped, whichever
            // instance it is.
            it.removeApiModuleByName(this, module.moduleName())
        }
    }

    override fun removeApiModuleByName(name: String) {
        getDefaultDealModule(name)?.also {
            it.removeApiModuleByName(this, name)
        }
    }
}
