/*
 * Declares the public gesture component API on top of IComponentApi: one call opens the beauty
 * panel, the other pauses or resumes rendering.
 */
package tv.athena.live.beauty.component.gesture.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams

@Keep
interface IGestureComponentApi : IComponentApi {

    /**
     * 打开Banuty UI面板
     * [param] 展开参数 [PanelShowParams]
     */
    fun showPanel(param: PanelShowParams)

    /**
     * 临时挂起渲染
     * [holdOn] true表示暂停渲染，false表示恢复渲染
     */
    fun holdOnRender(holdOn: Boolean)
}
