/*
 * Base class for beauty components that forwards lifecycle, data and user callbacks to its view
 * model through ?. calls, so each forward is skipped while viewModel is null. Routing info comes
 * from the view model. Dependency names, the item wrapper and the preview inflater default to null
 * for subclasses to supply.
 */
package tv.athena.live.beauty.component.base

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.common.router.RouterInfo
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.preview.PreviewElementInflater
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 美妆Component封装类
 */
abstract class BeautyBaseComponent<API : IComponentApi, InnerAPI : IInnerComponentApi, VM : BaseComponentViewModel<*>> :
    BaseComponent<API, InnerAPI, VM>() {

    companion object {
        private const val TAG = "BeautyBaseComponent"
    }

    open fun onComponentCreate() {

    }


    open fun getRouterInfoList(): List<RouterInfo>? {
        return viewModel?.getRouterInfoList()
    }


    open fun getDependencyNames(): Array<out String>? {
        return null
    }

    /**
     * 获取用于承载美妆Item容器的View
     */
    open fun getItemWrapper(): ItemWrapper? {
        return null
    }

    open fun getPreviewElementInflater(): PreviewElementInflater? = null

    /**
     * 初始化组件的各个资源
     */
    open suspend fun initDataComponent() {
        LogWrapper.info(TAG, "[$this][initDataComponentHandle]")
        viewModel?.initDataComponent()
    }


    /**
     * 用户变更回调
     *
     * @param beforeUid 变更前UID
     * @param afterUid 变更后UID
     */
    open fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        LogWrapper.info(TAG, "[$this][onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        viewModel?.onUserChange(beforeUid, afterUid)
    }

    /**
     * Unlike initDataComponent and onUserChange, this does not reach the view model's
     * reloadUnreadyInitData; it returns Readied itself unless overridden.
     */
    open suspend fun reloadUnReadyInitData(): BeautyDataReadyState.BeautyDataReadyResult? {
        LogWrapper.info(TAG, "[$this][reloadComponentUnReadyInitData]")
        return BeautyDataReadyState.BeautyDataReadyResult.Readied
    }


    /**
     * Component start maps to the view model's onComponentInit, and stop maps to
     * onComponentRelease.
     */
    open fun onComponentStart() {
        viewModel?.onComponentInit()
    }

    open fun onComponentStop() {
        viewModel?.onComponentRelease()
    }

    open fun updateComponentUserConfig() {
        LogWrapper.info(TAG, "[$this][updateComponentUserConfig]")
        viewModel?.updateComponentUserConfig()
    }

    override fun toString(): String {
        // Log lines interpolate $this, so they show the concrete subclass's simple name.
        return javaClass.simpleName
    }
}
