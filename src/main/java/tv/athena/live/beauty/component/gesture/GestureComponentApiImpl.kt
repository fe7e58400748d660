/*
 * Implements the gesture component's public and inner APIs over its view model. It shows the
 * gesture panel, exposes the panel-open flow, forwards render hold requests and summarises the
 * cached gesture configuration. The component context is reached by casting the view model's
 * component to GestureComponent, so without an attached component there is no context.
 */
package tv.athena.live.beauty.component.gesture

import kotlinx.coroutines.flow.StateFlow
import app.log.LogHelper
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.toGestureList
import tv.athena.live.beauty.ui.newui.effect.gesture.GestureEffectDialogFragment
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.defaultSharedPreferences
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.isInitialized
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.statisticsReport

class GestureComponentApiImpl(private val viewModel: GestureComponentViewModel) : IGestureComponentApi, IInnerGestureComponentApi {

    companion object {
        const val TAG = "GestureComponentApiImpl"
    }

    /**
     * 拼接本地缓存中的手势配置名称，未登录时返回"未登录"，无配置时返回"null"
     */
    private fun buildDevConfig(): String {
        // If the context, common service, login service or uid is missing, the method returns
        // "未登录" early.
        val beautyContext = (viewModel.component as GestureComponent?)?.componentContext
        val uid = beautyContext?.commonService?.loginService?.getUid() ?: return "未登录"
        // When the common service is initialized, the offline cache key is used; otherwise the
        // regular gesture key is used.
        val key = if (beautyContext.commonService?.isInitialized == true) {
            GestureEffectRepository.offlineGestureCacheKey(uid)
        } else {
            GestureEffectRepository.gestureCacheKey(uid)
        }
        // Each cached gesture name is appended with a leading space, so gestures named A and B
        // give " A B". If nothing is cached or toGestureList returns null, the result stays empty
        // and "null" is returned.
        val btInfoStr = defaultSharedPreferences.getString(key, "")
        var result = ""
        btInfoStr?.let {
            toGestureList(it)?.forEach { gesture ->
                result += " ${gesture.nameValue}"
            }
        }
        return result.ifEmpty { "null" }
    }

    override fun getGesturePanelOpenFlow(): StateFlow<Boolean>? {
        // Returns null when the view model holds no gesture repository yet.
        return viewModel.gestureRepoFlow.value?.getPanelOpenState()
    }

    override fun getLastGestureDevConfig(): String {
        return buildDevConfig()
    }

    override fun holdOnRender(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOnRender] holdOn:", TAG, holdOn)
        viewModel.holdOnRender(holdOn)
    }

    override fun showPanel(param: PanelShowParams) {
        LogWrapper.info(TAG, "showPanel")
        val beautyContext = (viewModel.component as GestureComponent?)?.componentContext
        // The first-module click is reported before the dialog is created, with the entry title as
        // the module name. With a null context the report is skipped, but the dialog is still
        // shown.
        beautyContext?.commonService?.statisticsReport?.reportFirstBeautyModuleClick(
            safeContextWrapper.getString(R.string.gesture_entry_title)
        )
        GestureEffectDialogFragment(
            componentContext = beautyContext,
            componentViewModel = viewModel,
            showParams = param
        ).show(param.fragmentManager, "GestureEffectDialogFragment")
    }
}
