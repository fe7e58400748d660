/*
 * One bottom-bar entry; sbField picks which tip a row triggers, and needShowRedPoint, declared in
 * the body, is excluded from equals and copy.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import androidx.fragment.app.FragmentManager

data class EffectBottomItem(val name: String,
                            val icon: Int,
                            val isEnable: Boolean,
                            var sbField: String? = null,
                            val onItemClick: (FragmentManager) -> Boolean) {
    var needShowRedPoint = false
}
