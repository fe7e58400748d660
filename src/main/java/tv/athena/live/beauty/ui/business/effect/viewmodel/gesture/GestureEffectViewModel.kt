/*
 * Gives the gesture-effect UI its effect data and panel control by going through an optional
 * GestureComponentViewModel to its component context and current gesture repository. Every member
 * uses safe calls. When the component view model, context or repository is missing, actions do
 * nothing and flows or lists come back null. setPanelVisible changes the common service and the
 * repository together.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.gesture

import androidx.lifecycle.ViewModel
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository

class GestureEffectViewModel(private val componentViewModel: GestureComponentViewModel? = null) : ViewModel() {

    companion object {
        private const val TAG = "GestureEffectViewModel"
    }

    /**
     * A getter, not a stored value, so it is looked up again on each access.
     */
    private val effectDataApi: ICoreEffectDataApi?
        get() {
            return componentViewModel?.component?.getComponentContext()?.coreEffectDataApi
        }
    /**
     * Re-reads gestureRepoFlow's current value each time, so a repository set later is used.
     */
    private val repository: GestureEffectRepository?
        get() {
            return componentViewModel?.gestureRepoFlow?.value
        }

    /**
     * 重新加载数据
     */
    fun reloadEffectData(isReloadIfNecessaryDataUnready: Boolean) {
        componentViewModel?.component?.getComponentContext()?.run {
            commonService.loadComponentsWhenReady(componentManager, isReloadIfNecessaryDataUnready)
        }
    }

    suspend fun fetchEffectData() {
        // Clears all added gesture effects in the repository and loads nothing.
        repository?.clearAllGestureEffect()
    }

    val effectFlow get() = repository?.addedEffectFlow
    suspend fun getEffectGroups(): List<EffectGroup>? {
        return effectDataApi?.loadEffectGroupsCached()
    }

    val effectGroupsFlow get() = effectDataApi?.observeStickerGroups()

    fun setPanelVisible(visible: Boolean) {
        componentViewModel?.component?.getComponentContext()?.run {
            this.commonService?.showPanelDetail(visible, PanelDetailFragmentType.GestureEffectViewPageDialog)
        }
        repository?.run {
            updateGesturePanelOpenState(visible)
        }
    }
}
