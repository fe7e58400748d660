/*
 * Keeps the beauty module's components in concurrent maps and adds a registry of inner component
 * APIs keyed by their interface class. Components register with registerInnerComponentApi and
 * peers look them up with getInnerComponentApi, while clearInnerComponentApis empties the
 * registry; all three hold the same lock.
 */
package tv.athena.live.beauty.component.base

import java.util.concurrent.ConcurrentHashMap

import tv.athena.live.base.arch.IComponent
import tv.athena.live.base.manager.ComponentManager
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.utils.ALog

abstract class BaseComponentManager : ComponentManager() {

    companion object {
        const val TAG = "BaseComponentManager"
    }

    init {
        // Replaces the inherited maps with concurrent ones, so forEachComponent and getComponents
        // can iterate while other threads modify them.
        components = ConcurrentHashMap()
        componentApis = ConcurrentHashMap()
    }

    private val lock = Object()
    /**
     * 记录各个组件的内部api入口
     */
    private val innerComponentApis = ConcurrentHashMap<Class<out IInnerComponentApi>, IInnerComponentApi?>()

    open fun forEachComponent(action: (Map.Entry<Class<out IComponent<*>>, IComponent<*>>) -> Unit) {
        components.forEach { action(it) }
    }

    fun clearInnerComponentApis() {
        synchronized(lock) {
            innerComponentApis.clear()
        }
    }

    fun <T : IInnerComponentApi> getInnerComponentApi(apiClass: Class<T>): T? {
        synchronized(lock) {
            // A missing class logs an error and yields null; a found entry is cast unchecked, so
            // it must be registered under its own class.
            val api = innerComponentApis[apiClass]
            if (api != null) {
                return api as T
            }
            ALog.errorFormat(TAG, "*** getOtherInnerComponentApi.NotFound[$apiClass] ***")
            return null
        }
    }

    fun registerInnerComponentApi(clsApi: Class<out IInnerComponentApi>, api: IInnerComponentApi?) {
        synchronized(lock) {
            innerComponentApis[clsApi] = api
        }
    }

    fun getComponents(): Map<Class<out IComponent<*>>, IComponent<*>> {
        return components
    }

    abstract override fun getComponentContext(): BeautyComponentContext

}
