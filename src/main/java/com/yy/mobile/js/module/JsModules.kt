/*
 * Keeps a concurrent registry from module name to the AbsTypeModule instances registered under it.
 * inject loads a generated enum by reflection and passes each constant's module field to
 * registerModule, which appends to that name's list or starts one. The getters read the same live
 * map. getOrRegisterModulesByName returns the list for a name, creating one seeded with a
 * placeholder module when none exists.
 */
package com.yy.mobile.js.module

import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

object JsModules {

    private const val TAG = "JsModules"

    private val mJsModules: MutableMap<String, MutableList<AbsTypeModule>> = ConcurrentHashMap()

    /**
     * A read-only typed view of the same map, not a copy, so later registrations show through.
     */
    val JSModules
        get() = mJsModules as Map<String, MutableList<AbsTypeModule>>

    val moduleNames: Set<String> get() = mJsModules.keys

    fun getModulesByName(name: String): List<AbsTypeModule> = mJsModules[name] ?: emptyList()

    fun getModules(): List<AbsTypeModule> {
        val list = mutableListOf<AbsTypeModule>()
        for ((_, contentList) in mJsModules) {
            list.addAll(contentList)
        }
        return list
    }

    /**
     * @param name typeName
     * first boolean 为true表示该type此前没有模块，已为其注册新的模块列表。
     */
    fun getOrRegisterModulesByName(name: String): Pair<Boolean, MutableList<AbsTypeModule>> {
        return mJsModules[name].let {
            // An empty list counts as absent and is replaced, so the caller gets true and a fresh
            // list whose first element is the placeholder named name.
            if (it.isNullOrEmpty()) {
                true to mutableListOf<AbsTypeModule>().apply {
                    add(object : AbsTypeModule() {
                        override fun moduleName(): String = name
                    })
                    mJsModules[name] = this
                }
            } else {
                false to it
            }
        }
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class,
        NoSuchFieldException::class)
    fun inject(modulePackage: String) {
        // enumConstants is null when the class is not an enum, and then nothing is registered.
        val moduleHouses = Class.forName("$modulePackage.Gen\$\$ModuleHouse").enumConstants
        moduleHouses?.run {
            val modules = ArrayList<AbsTypeModule?>(this.size)
            for (moduleHouse in moduleHouses) {
                val moduleField = moduleHouse.javaClass.getField("module")
                // Only a field declared exactly as AbsTypeModule qualifies; a field typed as a
                // subclass yields null and is logged as an error below.
                modules.add(if (moduleField.genericType === AbsTypeModule::class.java) {
                    moduleField.get(moduleHouse) as AbsTypeModule
                } else {
                    null
                })
            }

            modules.forEach {
                if (null != it) {
                    KLog.infoFormat(TAG, "module: %s", it)
                    registerModule(it)
                } else {
                    KLog.e(TAG, "Module Enum is not AbsTypeModule!!")
                }

            }
        }

        KLog.infoFormat(TAG, "inject modules: %s", mJsModules)
    }

    internal fun registerModule(moduleInfo: AbsTypeModule) {
        mJsModules[moduleInfo.moduleName()]?.run {
            // Duplicates are judged by equals on the module, so registering the same instance
            // twice keeps one entry.
            if (!contains(moduleInfo)) {
                add(moduleInfo)
            } else {
                KLog.verboseFormat(TAG, "has inject the module:%s", moduleInfo)
            }
        } ?: kotlin.run {
            mJsModules[moduleInfo.moduleName()] = mutableListOf(moduleInfo)
        }
    }


}
