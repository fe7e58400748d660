/*
 * Turns each emitted nullable enabled flag into a matching image and text in the dialog fragment's
 * view. The extension function collects the flow with this collector, so every value runs emit in
 * turn.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.effect.R

/**
 * 根据特效开关状态更新按钮图标与文案
 */
private class ButtonStateCollector(
    val fragment: EmojiEffectViewPageDialogFragment
) : FlowCollector<Boolean?> {

    override suspend fun emit(effectEnable: Boolean?) {
        // A null flag leaves both views as they were, keeping the last state shown.
        if (effectEnable != null) {
            // requireView throws IllegalStateException when the fragment has no view, so
            // collection must happen only while that view exists.
            fragment.requireView().findViewById<ImageView>(R.id.y1)
                .setImageResource(
                    if (effectEnable) {
                        R.drawable.e1
                    } else {
                        R.drawable.g1
                    }
                )
            fragment.requireView().findViewById<TextView>(R.id.z1).text =
                if (effectEnable) {
                    fragment.getString(R.string.d0)
                } else {
                    fragment.getString(R.string.e0)
                }
        }
    }
}

internal suspend fun Flow<Boolean?>.collectButtonState(
    fragment: EmojiEffectViewPageDialogFragment
) {
    collect(
        ButtonStateCollector(
            fragment
        )
    )
}
