/*
 * Holds the arguments for one bundle load run: the load session, optional extra context and
 * whether it is a preload, and create sets all three in one call.
 */
package com.yy.mobile.reactnative.manager

class ExtendRunArgs {

    /**
     * loadBundle的会话
     */
    var loadSession = ""

    /**
     * 额外参数，默认为空
     */
    var context = ""

    /**
     * 是否为预加载
     */
    var isPreload = false

    companion object {
        fun create(loadSession: String, isPreload: Boolean, context: String = ""): ExtendRunArgs {
            return ExtendRunArgs().also {
                it.loadSession = loadSession
                it.isPreload = isPreload
                it.context = context
            }
        }
    }
}
