/*
 * Adapts the public and inner beauty API interfaces onto BeautyComponentViewModel, and most
 * members simply forward to it. Its only state is panelFragment, which showPanel and
 * showSpecificEffectFragment overwrite with each new dialog and dismissPanel reads, so only the
 * most recently shown dialog can be dismissed here. The two clear methods reset effects locally
 * first; when synchronousToServer is true they then ask every component to update user config and
 * set the mode to ModifyType.Beauty, through the component's common service. The fragment getters
 * build a fresh page fragment on each call and do not track it.
 */
package tv.athena.live.beauty.component.beauty

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yy.dorlania.R
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.beauty.api.BeautyEffectCustomHandler
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import tv.athena.live.beauty.ui.newui.effect.source.BeautyViewSource
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.component.common.statisticsReport
import tv.athena.live.beauty.component.common.userConfigService

class BeautyComponentApiImpl(
    val viewModel: BeautyComponentViewModel,
) : IInnerBeautyComponentApi, IBeautyComponentApi {

    //美颜面板
    private var panelFragment: DialogFragment? = null

    override val isStylishMakeUpInBlackList: Boolean get() {
        return viewModel.isStylishMakeUpInBlackList()
    }

    override fun noticeBizNewGuideFinish(
        fragmentManager: FragmentManager,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        viewModel.noticeBizNewGuideFinish(fragmentManager, lifecycleScope)
    }

    override fun setStyleUpCustomHandler(customHandler: BeautyEffectCustomHandler?) {
        viewModel.setStyleUpCustomHandler(customHandler)
    }

    override fun handleEvent(event: Event): Boolean {
        // super<IInnerBeautyComponentApi> is Kotlin's way to pick that supertype's default body
        // when the class inherits from two interfaces.
        return super<IInnerBeautyComponentApi>.handleEvent(event)
    }

    /**
     * 停止组件内所有效果的刷新
     */
    override fun holdOnComponentAllRender(holdOn: Boolean) {
        viewModel.holdOnAllRender(holdOn)
    }

    override suspend fun applyStyleUpEffectById(id: Int) {
        // The id is routed through the view model's filter selection, not a separate style-up
        // path.
        viewModel.selectFilterEffect(id)
    }

    override fun hasStyleUpEffect(): Boolean {
        // True as soon as any style-up state is present, whatever that state holds.
        return viewModel.getCurrentStyleUpEffectState() != null
    }

    override fun getServerLightTopicValue(): StateFlow<Float>? {
        // Null until the view model's repository flow has a value.
        return viewModel.beautyEffectRepositoryFlow.value?.brightnessBalanceView
    }

    override fun notifyRefreshAdapter() {
        LogWrapper.info("BeautyComponentApiImpl", "notifyRefreshAdapter")
        // tryEmit does not suspend; if the flow cannot take the value, the false result is dropped
        // and no refresh is signalled.
        viewModel.newBeautySwitchEvents.tryEmit(true)
    }

    override fun clearFilterEffect(isStyle: Boolean) {
        viewModel.clearFilterEffect(isStyle)
    }

    override suspend fun clearCommonFilter(synchronousToServer: Boolean) {
        // The local clear happens even when the component, context or common service is null; in
        // that case the server sync is skipped without any error.
        viewModel.clearCommonFilter()
        LogWrapper.info("BeautyComponentApiImpl", "clearCommonFilter $synchronousToServer")
        if(synchronousToServer){
            viewModel.component?.componentContext?.commonService?.let { commonService ->
                LogWrapper.info("BeautyComponentApiImpl", "clearCommonFilter callAllComponentUpdateUserConfig")
                // A null userConfigService skips the update, but setBeautyMode below still runs.
                commonService.userConfigService?.callAllComponentsUpdateUserConfig()
                commonService.setBeautyMode(ModifyType.Beauty)
            }
        }
    }

    override fun holdOnStyleUpEffectRender(holdOn: Boolean) {
        viewModel.holdOnStyleUpEffectRender(holdOn)
    }

    override suspend fun clearStyleUp(synchronousToServer: Boolean) {
        // Same order as clearCommonFilter: clear locally, then sync only if asked and the common
        // service is reachable.
        viewModel.clearStyleUp()
        LogWrapper.info("BeautyComponentApiImpl", "clearStyleUp $synchronousToServer")
        if(synchronousToServer){
            viewModel.component?.componentContext?.commonService?.let { commonService ->
                LogWrapper.info("BeautyComponentApiImpl", "clearStyleUp callAllComponentUpdateUserConfig")
                commonService.userConfigService?.callAllComponentsUpdateUserConfig()
                commonService.setBeautyMode(ModifyType.Beauty)
            }
        }
    }

    override val currentStyleUpEffectState: StyleUpEffectState? get() {
        return viewModel.getCurrentStyleUpEffectState()
    }

    override val currentFilterEffectState: FilterEffectState? get() {
        return viewModel.getCurrentFilterEffectState()
    }

    override fun getCurrentFilterEffectStateFlow(): StateFlow<FilterEffectState?> {
        LogWrapper.info("BeautyComponentApiImpl", "access currentFilterEffectStateFlow")
        return viewModel.filterEffectStateFlow
    }

    override fun getCurrentStyleUpEffectStateFlow(): StateFlow<StyleUpEffectState?> {
        LogWrapper.info("BeautyComponentApiImpl", "access currentStyleUpEffectStateFlow")
        return viewModel.styleUpEffectStateFlow
    }

    override val tabChangeFlow: SharedFlow<TabChangeEvent> get() {
        return viewModel.tabChangeEvents
    }

    override val isIntelligentShapingChecking: StateFlow<Boolean> get() {
        return viewModel.isIntelligentShapingChecking()
    }

    override suspend fun parseUserConfig() {
        // Does nothing when the view model has no userConfigHandler.
        viewModel.userConfigHandler?.loadDefaultConfig()
    }

    override suspend fun resetEffect() {
        viewModel.resetEffect()
    }

    override fun setFilterCustomHandler(customHandler: BeautyEffectCustomHandler?) {
        viewModel.setFilterCustomHandler(customHandler)
    }

    override val curBeautyRenderDevInfo: String get() {
        return viewModel.getBeautyRenderInfo()
    }

    override val curBeautyDevConfig: String get() {
        return viewModel.getEffectDataSourceInfo()
    }

    override fun resetStatistics() {
        viewModel.resetStatistics()
    }

    override fun showPanel(params: PanelShowParams): Boolean {
        //FragmentManager可能已经保存了beauty所有Fragment的状态
        if (params.fragmentManager.isStateSaved) {
            LogWrapper.warn("BeautyComponentApiImpl",
                "showPanel: ignore, fragmentManager.isStateSaved")
            return false
        }
        // A null context skips the statistics report, but the dialog is still built and receives
        // the null context.
        val componentContext = viewModel.component?.componentContext
        //美颜模块ui功能统计埋点
        componentContext?.commonService?.statisticsReport?.reportFirstBeautyModuleClick(
            getSafeContextWrapper().getString(R.string.beauty_title))
        // A new dialog is built on every call; an earlier one stays on screen but is no longer
        // reachable through panelFragment.
        val panelFragment =
            BeautyEffectViewPageDialogFragment(componentContext, viewModel, params.panelStyleFlag)
        //显示面板
        panelFragment.show(params.fragmentManager, "BeautyEffectViewPageDialogFragment")
        this.panelFragment = panelFragment
        return true
    }

    override fun addCustomTab(id: Int, name: String, fragment: Fragment?, insertPosition: Int) {
        viewModel.addCustomTab(id, name, fragment, insertPosition)
    }

    override fun showSpecificEffectFragment(
        names: List<String>,
        params: PanelShowParams,
        targetPosition: Int,
    ): Boolean {
        //FragmentManager可能已经保存了beauty所有Fragment的状态
        if (params.fragmentManager.isStateSaved) {
            LogWrapper.warn("BeautyComponentApiImpl",
                "showSpecificEffectFragment: ignore, fragmentManager.isStateSaved")
            return false
        }
        val componentContext = viewModel.component?.componentContext

        // The same as showPanel, but it also passes the effect names, the starting position and
        // the caller's customView; no statistics are reported on this path.
        val panelFragment =
            BeautyEffectViewPageDialogFragment(componentContext,
                viewModel,
                params.panelStyleFlag,
                names,
                targetPosition,
                customView = params.customView)
        //显示面板
        panelFragment.show(params.fragmentManager,
            "BeautyEffectViewPageDialogFragment")
        this.panelFragment = panelFragment
        return true
    }

    override fun dismissPanel() {
        val panelFragment = panelFragment
        // Nothing happens if no panel was ever shown, or if the last one is detached or hidden.
        if (panelFragment == null || !panelFragment.isAdded || !panelFragment.isVisible) {
            return
        }
        //美颜面板被Activity托管，如果Activity已经dismiss，则对应的Fragment也不能进行操作
        val isActivityFinishingOrDestroyed = panelFragment.activity?.isFinishing ?: true
        if (isActivityFinishingOrDestroyed) {
            return
        }
        LogWrapper.info("BeautyComponentApiImpl", "dismissPanel")
        // Dismisses while allowing state loss, so it does not throw if the host saved state after
        // the dialog was shown.
        panelFragment.dismissAllowingStateLoss()
    }

    override val beautyEffectFragment: Fragment get() {
        // The getter builds a new fragment on every read, and that fragment is not stored in
        // panelFragment, so dismissPanel cannot close it.
        val beautyEffectPageFragment = BeautyEffectViewPageFragment(BeautyViewSource.OuterNew,
            viewModel.component?.componentContext,
            viewModel)
        return beautyEffectPageFragment
    }

    /**
     * Same as the overload above but starts at position, with specificEffects left null.
     */
    override fun getBeautyEffectFragment(position: Int): Fragment {
        // Like the getter, the result is not tracked, so the caller owns where the fragment is
        // attached and how long it lives.
        val beautyEffectPageFragment =
            BeautyEffectViewPageFragment(BeautyViewSource.OuterNew,
                viewModel.component?.componentContext,
                viewModel,
                specificEffects = null,
                targetPosition = position)
        return beautyEffectPageFragment
    }
}
