/*
 * Public contract host code uses to place the sticker edit layout, open the sticker panel, observe
 * a Boolean flow and hold rendering.
 */
package tv.athena.live.beauty.component.sticker.api

import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams

@Keep
interface IStickerComponentApi : IComponentApi {

    fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    fun clearEffectEditLayout()

    fun showPanel(params: PanelShowParams)

    /**
     * A MutableStateFlow lets holders write to it, not only collect.
     */
    fun isEditSticker(): MutableStateFlow<Boolean>

    fun holdOnRender(holdOn: Boolean)
}
