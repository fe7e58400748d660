/*
 * API of the effect component: pausing or resuming rendering, exposing an optional external effect
 * handler, and opening the panel with the given parameters. It also keeps a deprecated reset.
 */
package tv.athena.live.beauty.component.effect.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.api.PanelShowParams

@Keep
interface IEffectComponentApi : IComponentApi {

    /**
     * 是否暂停渲染
     *
     * @param holdOn false-恢复渲染 true-暂停渲染
     */
    fun holdOnRender(holdOn: Boolean)

    val externalEffectHandler: IExternalEffectHandler?

    /**
     * 打开面板
     */
    fun showPanel(params: PanelShowParams): Boolean

    @Deprecated(
        "use singletonOnStart and singletonOnDestroy"
    )
    fun reset()

}
