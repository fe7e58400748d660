/*
 * Builds components from lists of API classes through ComponentConfigBuilder and the base
 * initComponents, then drives their lifecycle: the ready notification first, then onCreate, and
 * onDestroy on teardown. One lock serializes init, lazy loading, teardown, API lookup and
 * iteration, so readers never see the component maps halfway through a change. The isInitialized
 * flag limits onCreate to one pass per init cycle.
 */
package tv.athena.live.beauty.component.common

import tv.athena.live.base.arch.IComponent
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.ComponentConfigBuilder
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.utils.ALog

/**
 * 用于管理所有的Component
 */
class BeautyComponentManager(private val context: BeautyComponentContext) :
    BaseComponentManager() {

    companion object {
        const val TAG = "BeautyRoomComponentManager"
    }

    /**
     * Set after the first createComponents pass and reset only by deInitComponents.
     */
    private var isInitialized = false
    private val lock = Any()
    override fun getComponentContext() = context

    private fun createComponents() {
        // onCreate runs at most once per initialization; deInitComponents clears the flag.
        if (isInitialized) return

        components.keys.forEach {
            components[it]?.onCreate()
        }
        isInitialized = true
    }


    /**
     * There is no flag check here: its one caller runs it under the lock and clears the maps right
     * after.
     */
    private fun destroyComponents() {

        components.keys.forEach {
            components[it]?.onDestroy()
        }
    }

    public fun deInitComponents() {
        ALog.info(TAG, "deInitComponent  $this")
        synchronized(lock) {
            destroyComponents()
            components.clear()
            componentApis.clear()
            isInitialized = false
        }
        // This runs outside the lock, after the maps have been cleared.
        clearInnerComponentApis()
    }

    public override fun <T : IComponentApi?> getComponentApi(componentApiCls: Class<T>?): T? {
        synchronized(lock) {
            return super.getComponentApi(componentApiCls)
        }
    }

    public override fun forEachComponent(action: (Map.Entry<Class<out IComponent<*>>, IComponent<*>>) -> Unit) {
        synchronized(lock) {
            super.forEachComponent(action)
        }
    }

    /**
     * A null list registers nothing. Once isInitialized is true, createComponents returns at once,
     * so a later call skips onCreate until deInitComponents runs.
     */
    public fun initComponentsByApi(componentApiClsList: List<Class<out IComponentApi>>?) {
        ALog.info(TAG, "initComponent($componentApiClsList)")
        synchronized(lock) {
            val componentConfigs = ComponentConfigBuilder().apply {
                componentApiClsList?.forEach {
                    registerComponent(it)
                }
            }.build()

            initComponents(componentConfigs)
            notifyAllComponentsReady()

            createComponents()
        }
    }

    public fun lazyLoadComponents(componentConfigs: List<Class<out IComponentApi>>?): ArrayList<IComponent<*>> {
        ALog.info(TAG, "lazyLoadComponent: $componentConfigs")
        return synchronized(lock) {
            val configBuilder = ComponentConfigBuilder().apply {
                componentConfigs?.forEach {
                    registerComponent(it)
                }
            }.build()


            // Only the components this call returns get onAllComponentsReady and then onCreate;
            // isInitialized is left unchanged.
            val lazyLoadComponent = initComponents(configBuilder)


            lazyLoadComponent.forEach {
                it.onAllComponentsReady()
            }

            lazyLoadComponent.forEach {
                it.onCreate()
            }
            return@synchronized lazyLoadComponent
        }
    }
}
