/*
 * Chooses how an effect-resource check runs: silently with a reload-event flow, or with a tip
 * dialog on a FragmentManager.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.fragment.app.FragmentManager

import kotlinx.coroutines.flow.SharedFlow

interface CheckEffectResType {
    class OnlyCheck(val reloadEffectFlow: SharedFlow<ReloadEffectEvent>) : CheckEffectResType
    class CheckAndShowTipDialog(val fragmentManager: FragmentManager) : CheckEffectResType
}
