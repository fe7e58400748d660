package tv.athena.live.beauty.component.gesture.api.inner

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.base.IInnerComponentApi

/**
 * The panel-open flow may be null, so callers must handle its absence separately from a false
 * value.
 */
interface IInnerGestureComponentApi : IInnerComponentApi {
    /**
     * <per lang="en">state flow of if the gesture panel has opened</per>
     * <per lang="zh">是否打开了画手势板的状态 flow</per>
     */
    fun getGesturePanelOpenFlow(): StateFlow<Boolean>?

    /**
     * <per lang="en">get last gesture developer config</per>
     * <per lang="zh">获取上次的gesture developer config</per>
     */
    fun getLastGestureDevConfig(): String
}
