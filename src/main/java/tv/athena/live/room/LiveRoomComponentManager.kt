/*
 * Builds and owns room components from lists of API classes. Each list goes through
 * ComponentConfigBuilder, then instances are created, their APIs bound and onCreate called. The
 * shared componentContext holds this manager, the common view model and the config. initComponents
 * performs the first full load, lazyLoadComponents adds components later and hands back only the
 * new ones, and deInitComponents destroys and clears everything.
 */
package tv.athena.live.room

import tv.athena.live.base.arch.IComponent
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.BaseComponentManager
import tv.athena.live.base.manager.ComponentConfigBuilder
import tv.athena.live.common.CommonConfig
import tv.athena.live.utils.ALog

/**
 * 频道组件管理器
 */
class LiveRoomComponentManager : BaseComponentManager() {

    companion object {
        const val TAG: String = "LiveRoomComponentManager"
    }

    /**
     * Guards createComponents so onCreate over the whole map runs once until deInitComponents
     * resets it.
     */
    private var componentsCreated: Boolean = false

    /**
     * destroy component
     */
    fun deInitComponents() {
        // onDestroy runs before the maps are cleared. componentsCreated is reset, so
        // createComponents can run again on this manager.
        ALog.info(TAG, "deInitComponent  $this")
        destroyComponents()
        mComponents.clear()
        mComponentObjs.clear()
        componentsCreated = false
    }

    /**
     * Returns the backing map itself, so callers see and can change its live contents.
     */
    fun getComponents(): MutableMap<Class<out IComponent<*>>, IComponent<*>> {
        return mComponents
    }

    /**
     * 加载组件，配置组件上下文，绑定组件接口并创建组件
     */
    fun initComponents(
        sid: String? = null,
        myUid: Long?,
        componentApiClsList: List<Class<out IComponentApi>>?,
        commonConfig: CommonConfig?
    ) {
        ALog.info(TAG, "initComponent(\n$sid, \n$myUid, \n$componentApiClsList)")
        // 传入的uid不为空时设置到通用 ViewModel
        myUid?.let {
            // A null uid leaves the view model's uid unchanged.
            commonViewModel.setUid(it)
        }
        // The context is filled before any component is instantiated.
        componentContext.setComponentManager(this)
        componentContext.setViewModel(commonViewModel)
        componentContext.setConfig(commonConfig)

        val configBuilder = ComponentConfigBuilder()
        // A null list registers nothing.
        componentApiClsList?.forEach { clz ->
            configBuilder.registerComponent(clz)
        }
        instantiateComponents(configBuilder.build())

        bindComponentApis()
        // APIs are bound before onCreate; a repeat initComponents without deInitComponents
        // instantiates again but skips onCreate.
        createComponents()
    }


    /**
     * 动态加载组件
     */
    fun lazyLoadComponents(
            componentConfigs: List<Class<out IComponentApi>>?
    ): ArrayList<IComponent<*>> {

        ALog.info(TAG, "lazyLoadComponent: $componentConfigs")
        val builder = ComponentConfigBuilder()
        componentConfigs?.forEach { clz ->
            builder.registerComponent(clz)
        }
        val config = builder.build()
        // Only the newly instantiated components are returned and notified. Unlike initComponents,
        // this path also calls onAllComponentsReady.
        val components = instantiateComponents(config)
        bindComponentApis()
        components.forEach { component ->
            component.onCreate()
        }

        // Every onCreate call finishes before any onAllComponentsReady call.
        components.forEach { component ->
            component.onAllComponentsReady()
        }
        return components
    }

    private fun createComponents() {
        if (componentsCreated) return
        mComponents.keys.forEach { key ->
            mComponents[key]?.onCreate()
        }
        componentsCreated = true
    }

    /**
     * Calls onDestroy on each entry in mComponents.
     */
    private fun destroyComponents() {
        mComponents.keys.forEach { key ->
            mComponents[key]?.onDestroy()
        }
    }
}
