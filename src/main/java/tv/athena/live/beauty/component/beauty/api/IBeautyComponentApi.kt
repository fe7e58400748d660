/*
 * Defines what hosts can call on the beauty component: suspend functions change effects and user
 * config, nullable properties and StateFlow getters report the current filter and style-up
 * choices, and the remaining methods drive panels, fragments, custom tabs and rendering.
 */
package tv.athena.live.beauty.component.beauty.api

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams

/**
 * 美颜组件对外 API
 */
@Keep
interface IBeautyComponentApi : IComponentApi {

    /**
     * Kept for existing callers; its deprecation message names singletonOnStart and
     * singletonOnDestroy as the replacements.
     */
    @Deprecated("use singletonOnStart and singletonOnDestroy")
    fun resetStatistics()

    fun noticeBizNewGuideFinish(fragmentManager: FragmentManager, lifecycleScope: LifecycleCoroutineScope)

    suspend fun parseUserConfig()

    suspend fun resetEffect()

    val beautyEffectFragment: Fragment

    fun getBeautyEffectFragment(position: Int): Fragment

    fun notifyRefreshAdapter()

    fun showPanel(params: PanelShowParams): Boolean

    fun dismissPanel()

    suspend fun clearCommonFilter(synchronousToServer: Boolean)

    fun showSpecificEffectFragment(
        names: List<String>,
        params: PanelShowParams,
        targetPosition: Int
    ): Boolean

    val currentFilterEffectState: FilterEffectState?
    val isStylishMakeUpInBlackList: Boolean
    val currentStyleUpEffectState: StyleUpEffectState?
    suspend fun applyStyleUpEffectById(id: Int)
    suspend fun clearStyleUp(synchronousToServer: Boolean)
    /**
     * These return StateFlow, so a new collector gets the latest value at once and then each later
     * change.
     */
    fun getCurrentStyleUpEffectStateFlow(): StateFlow<StyleUpEffectState?>
    fun getCurrentFilterEffectStateFlow(): StateFlow<FilterEffectState?>
    fun holdOnComponentAllRender(holdOn: Boolean)

    /**
     * 动态添加自定义 Tab
     * @param id Tab 标识
     * @param name 显示名称
     * @param fragment 自定义 Fragment 内容
     * @param insertPosition 插入位置（默认 -1）
     */
    fun addCustomTab(id: Int, name: String, fragment: Fragment? = null, insertPosition: Int = -1)

    /**
     * Both setters accept null; BeautyEffectCustomHandler supplies the row creation and binding
     * used for the filter and style-up lists.
     */
    fun setFilterCustomHandler(customHandler: BeautyEffectCustomHandler?)
    fun setStyleUpCustomHandler(customHandler: BeautyEffectCustomHandler?)

    /**
     * Tab 切换事件流
     */
    val tabChangeFlow: SharedFlow<TabChangeEvent>
}
