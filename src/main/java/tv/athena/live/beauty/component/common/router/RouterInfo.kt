/*
 * Pairs a command code with the inner component API class that handles it; toString prints the
 * class's canonical name for logging.
 */
package tv.athena.live.beauty.component.common.router

import tv.athena.live.beauty.component.base.IInnerComponentApi

/**
 * 事件路由表,将事件cmd到具体处理事件模块的映射关系
 */
class RouterInfo(val cmd: Int, val componentApi: Class<out IInnerComponentApi>) {

    override fun toString(): String {
        return "RouterInfo(cmd=$cmd, componentApi=${componentApi.canonicalName})"
    }
}
