/*
 * Declares the matting component's public API: opening its panel, attaching a take-color layout
 * with its FragmentManager, holding rendering on or off, and resetting. @Keep retains it through
 * code shrinking.
 */
package tv.athena.live.beauty.component.matting.api

import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams

@Keep
interface IMattingComponentApi : IComponentApi {
    /**
     * show panel
     */
    fun showPanel(params: PanelShowParams): Boolean

    fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    /**
     * hold on matting render
     */
    fun holdOnRender(holdOn: Boolean)

    /**
     * reset
     */
    fun reset()
}
