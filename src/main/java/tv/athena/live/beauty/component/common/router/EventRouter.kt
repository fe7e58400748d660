/*
 * Routes events to inner components by their command code. Callers first register RouterInfo
 * entries through injectEvent or injectEvents, which fill a concurrent map keyed by cmd. sendEvent
 * then looks up the cmd, asks the component manager for that component's API instance and returns
 * its handleEvent result. When any of these lookups comes up empty, it returns false.
 */
package tv.athena.live.beauty.component.common.router

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.IInnerComponentApi
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 事件分发
 */
class EventRouter(private val componentManager: BaseComponentManager) {

    companion object {
        private const val TAG = "EventRouter"
    }

    private val routerInfos = ConcurrentHashMap<Int, RouterInfo>()

    /**
     * 分发事件
     */
    private fun dispatchEvent(event: Event): Boolean {
        val routerInfo = routerInfos[event.cmd]
        if (routerInfo != null) {
            val innerComponent = componentManager.getInnerComponentApi(routerInfo.componentApi)
            // ret is null when no route exists or the manager returns no instance for the class;
            // both cases fall through to the warning.
            val ret = innerComponent?.handleEvent(event)
            if (ret != null) {
                return ret
            }
        }
        LogWrapper.warn(TAG, "[dispatchEvent] event:$event can not find router, ignore!")
        return false // 找不到事件处理器,直接忽略
    }

    fun injectEvent(routerInfo: RouterInfo) {
        LogWrapper.info(TAG, "[injectEvent] routerInfo:$routerInfo")
        // A later registration for the same cmd replaces the earlier one, so each cmd has at most
        // one handler.
        routerInfos[routerInfo.cmd] = routerInfo
    }

    fun injectEvents(routerInfoList: List<RouterInfo>) {
        routerInfoList.forEach { injectEvent(it) }
    }

    fun sendEvent(event: Event): Boolean {
        LogWrapper.info(TAG, "[sendEvent] event:$event")
        return dispatchEvent(event)
    }

}
