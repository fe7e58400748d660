/*
 * Base view model bound to one component at a time: attachComponent stores the component and sets
 * the attached flag, and detachComponent clears both. Subclasses override the hooks that the
 * component forwards to them for init, user changes and config updates. The defaults only log or
 * return a neutral value such as false, null or Readied.
 */
package tv.athena.live.beauty.component.base

import tv.athena.live.base.arch.IComponent
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.beauty.component.common.router.RouterInfo
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.utils.LogWrapper

open class BaseComponentViewModel<T : IComponent<*>> : IComponentViewModel {

    private var attachedComponent: T? = null
    private var attached: Boolean = false

    companion object {
        private const val TAG = "BaseComponentViewModel"
    }

    /**
     * Returns false to report the event as unhandled; subclasses return true when they consume it.
     */
    open fun handleEvent(event: Event): Boolean {
        return false
    }

    open fun getComponent(): T? = attachedComponent

    /** The attached component, for the readers that take it as a property. */
    @get:JvmName("componentValue")
    val component: T?
        get() = getComponent()

    open fun getRouterInfoList(): List<RouterInfo>? {
        return null
    }

    /**
     * 初始化组件的各个资源
     */
    open suspend fun initDataComponent() {
        LogWrapper.info(TAG, "[$this][initDataComponentHandle]")
    }

    fun isAttached() = attached

    /**
     * 绑定组件并标记为已绑定
     */
    open fun attachComponent(component: T) {
        // setComponent is open, so any subclass override runs before the flag becomes true.
        setComponent(component)
        attached = true
    }

    /**
     * 解除组件绑定
     */
    open fun detachComponent() {
        setComponent(null)
        attached = false
    }

    /**
     * 用户变更回调
     *
     * @param beforeUid 变更前UID
     * @param afterUid 变更后UID
     */
    open fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        LogWrapper.info(TAG, "[$this][onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
    }

    /**
     * 重新加载用户变更后，有影响的初始化数据。
     */
    open suspend fun reloadUnreadyInitData(): BeautyDataReadyState.BeautyDataReadyResult? {
        LogWrapper.info(TAG, "[$this][reloadComponentUnreadyInitData]")
        // The default reports Readied without reloading anything.
        return BeautyDataReadyState.BeautyDataReadyResult.Readied
    }

    open fun onComponentInit() {

    }

    open fun onComponentRelease() {

    }

    open fun updateComponentUserConfig() {
        LogWrapper.info(TAG, "[$this][updateComponentUserConfig]")
    }

    fun requireComponent(): T {
        // Throws when called before attachComponent or after detachComponent, because getComponent
        // is null then.
        return getComponent() ?: throw RuntimeException("获取component的时机不对，请在组件生命周期内获取")
    }

    open fun setComponent(component: T?) {
        this.attachedComponent = component
    }
}
