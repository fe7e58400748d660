/*
 * When run, finds the tab layout in the fragment's view and the index of the first group whose
 * type is "Atmosphere", then anchors the emoji merge tip on that tab. Any failed lookup ends the
 * run quietly and shows nothing: no fragment view, no tab layout, no matching group, no tab view
 * at that index, or no component context.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import app.log.LogHelper
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectComponentTip

// Shows the tip anchored on the "Atmosphere" tab, if that tab exists.
internal class EmojiAtmosphereTipRunnable(private val fragment: EmojiEffectViewPageDialogFragment, private val groups: List<EffectGroup>) : Runnable {
    override fun run() {
        // fragment.view is null before the view is created or after it is destroyed.
        val tabLayout: LiveTempTabLayout? = fragment.view?.findViewById(R.id.D1)
        if (tabLayout != null) {
            val atmosphereIndex =
                groups.indexOfFirst { it.effectGroupType == "Atmosphere" }
            LogHelper.logIntValue(
                atmosphereIndex,
                "[emojiListFlow] atmosphereIndex:",
                "EmojiEffectViewPageDialogFragment"
            )
            if (atmosphereIndex != -1) {
                val anchorView = tabLayout.getTabView(atmosphereIndex)
                if (anchorView != null) {
                    val componentContext = fragment.getComponentContext()
                    if (componentContext != null) {
                        EffectComponentTip.showEmojiMergeTip(
                            tabLayout.context,
                            anchorView,
                            componentContext.liveBeautyConfig.beautyMode,
                            componentContext.liveBeautyConfig.renderEffectEnable
                        )
                    }
                }
            }
        }
    }
}
