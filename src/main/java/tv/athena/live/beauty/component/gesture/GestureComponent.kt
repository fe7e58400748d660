/*
 * Registers the gesture component, which offers a panel entry item and uses one lazily created API
 * object as both its public and its inner API. The entry is withheld when the view model reports
 * magic gestures as blocked. A click opens the panel through that API unless streaming is on, in
 * which case only a toast is shown.
 */
package tv.athena.live.beauty.component.gesture

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.ItemClickHandler
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.liveStatusService

@ComponentRegister(componentApiClazz = IGestureComponentApi::class)
class GestureComponent : BeautyBaseComponent<IGestureComponentApi, IInnerGestureComponentApi, GestureComponentViewModel>() {

    /**
     * Lazy, so a single instance is created on first access and shared by createApi,
     * createInnerApi and the click handler.
     */
    private val apiLazy = lazy { GestureComponentApiImpl(viewModel) }

    private val apiImpl get() = apiLazy.value

    override fun getDependencyNames(): Array<String>? = arrayOf("gesture")

    override fun getItemWrapper(): ItemWrapper? {
        // Returning null means no entry item is offered while gestures are blocked.
        if (viewModel.isMagicGestureBlocked()) return null
        return ItemWrapper(
            text = safeContextWrapper.getString(R.string.gesture_entry_title),
            iconId = R.drawable.gesture_entry_icon,
            order = 2,
            redPoint = RedPoint.GESTURE_CATEGORY,
            clickHandler = object : ItemClickHandler {
                override fun isEnabled(): Boolean {
                    return true
                }

                override fun onClick(params: PanelShowParams): Boolean {
                    // The streaming flow's current value is read at click time. When it is true,
                    // onClick returns false and the panel is not opened.
                    val isLiveOnState = componentContext.commonService.liveStatusService.streamingFlow.value
                    // 该状态下不响应点击，仅提示
                    if (isLiveOnState) {
                        LogWrapper.info("GestureComponent", "getPanelEntranceItem: click ignore")
                        toastService.showToast(safeContextWrapper.getString(R.string.gesture_click_ignore_tip))
                        return false
                    }
                    apiImpl.showPanel(params)
                    return true
                }
            })
    }

    override fun createApi(): IGestureComponentApi = apiImpl

    override fun createInnerApi(): IInnerGestureComponentApi {
        // The inner API is registered with the manager under IInnerGestureComponentApi before the
        // same instance is returned.
        manager.registerInnerComponentApi(IInnerGestureComponentApi::class.java, apiImpl)
        return apiImpl
    }

    override fun createViewModel(): GestureComponentViewModel = GestureComponentViewModel()
}
