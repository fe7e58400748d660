/*
 * Implements IBeautyPreRnCore, passing preview calls to an attached IBeautyPreViewInteractCore and
 * beauty state calls to BeautyManagerProxy. Until attachOwner is called, the forwarded calls do
 * nothing and isPreviewShowing reports false. The effect-state getters copy the proxy's name and
 * effectId into the interface's own info types.
 */
package com.yy.dorlania.preview.rnpackage

import com.duowan.basesdk.beautydebug.FilterEffectInfo
import com.duowan.basesdk.beautydebug.IBeautyPreRnCore
import com.duowan.basesdk.beautydebug.IBeautyPreViewInteractCore
import com.duowan.basesdk.beautydebug.StyleUpEffectInfo
import com.valvatec.camera.BeautyManagerProxy
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.dorlania.ovogift.OvoVipEffectManager

@DartsRegister(dependent = IBeautyPreRnCore::class)
class BeautyPreRnImpl : IBeautyPreRnCore {

    /**
     * This owner is set by attachOwner and is replaced by each later call.
     */
    private var interactCore: IBeautyPreViewInteractCore? = null

    override fun switchEffectType(type: String?, closeCur: Boolean) {
        interactCore?.switchEffectType(type, closeCur)
    }

    override fun syncToService(isSyncService: Boolean) {
        BeautyManagerProxy.setSyncBeautyService(isSyncService)
    }

    override fun isPreviewShowing(): Boolean {
        // With no owner attached, the preview counts as hidden.
        return interactCore?.isPreviewShowing() ?: false
    }

    override fun restoreFromService(isSyncService: Boolean) {
        BeautyManagerProxy.setSyncEffectService(isSyncService)
    }

    override fun reset() {
        // Reset refreshes through OvoVipEffectManager with the "rnRefresh" source rather than
        // through the owner.
        OvoVipEffectManager.onLoginRefresh("rnRefresh")
    }

    override fun attachOwner(owner: IBeautyPreViewInteractCore) {
        interactCore = owner
    }

    override fun getCurrentFilterEffectState(): FilterEffectInfo? {
        // Returns null when the proxy has no current filter effect; otherwise it copies only the
        // name and effectId.
        return BeautyManagerProxy.getFilterEffectState()?.let {
            FilterEffectInfo(it.name, it.effectId)
        }
    }

    override fun getCurrentStyleUpEffectState(): StyleUpEffectInfo? {
        return BeautyManagerProxy.getStyleUpEffectState()?.let {
            StyleUpEffectInfo(it.name, it.effectId)
        }
    }

    override fun onPreviewShow() {
        interactCore?.onPreviewShow()
    }

    override fun onPreviewHide() {
        interactCore?.onPreviewHide()
    }
}
