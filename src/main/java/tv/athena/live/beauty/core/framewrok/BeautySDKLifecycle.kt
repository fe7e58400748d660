/*
 * Keeps a process-wide registry of effect SDK services, keyed by an integer hash code.
 * updateServiceState adds an entry when a service is alive and removes it when it is not.
 * hasLivingService reports whether any stored value is true. Dead services are removed rather than
 * stored as false, so every stored value is true, and the check amounts to asking whether the map
 * is non-empty.
 */
package tv.athena.live.beauty.core.framewrok

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 特效SDK服务生命周期类
 */
object BeautySDKLifecycle {

    private val tag = "BeautySDKLifecycle"

    /**
     * ConcurrentHashMap lets services update and query their state from different threads without
     * outside locking.
     */
    private val serviceStates: ConcurrentHashMap<Int, Boolean> = ConcurrentHashMap()

    /**
     * 返回是否有活跃的特效服务
     */
    fun hasLivingService(): Boolean {
        var hasLivingBeautySDKService = false
        serviceStates.forEach { (_, v) ->
            if (v) {
                hasLivingBeautySDKService = true
                return@forEach
            }
        }
        LogWrapper.info(
            tag,
            "[hasLivingBeautySDKService] result:$hasLivingBeautySDKService, mAllBeautySDKServiceState:$serviceStates"
        )
        return hasLivingBeautySDKService
    }

    /**
     * 更新BeautySDKService状态
     *
     * @param serviceHashCode Service.hashcode
     * @param living true,该Service还存活;false,该Service已销毁
     */
    fun updateServiceState(serviceHashCode: Int, living: Boolean) {
        LogWrapper.info(tag, "[updateBeautySDKServiceState] serviceHashCode:$serviceHashCode, living:$living")
        if (!living) {
            serviceStates.remove(serviceHashCode)
        } else {
            serviceStates[serviceHashCode] = living
        }
    }
}
