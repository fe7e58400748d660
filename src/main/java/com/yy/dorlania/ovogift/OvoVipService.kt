/*
 * Registers with Darts as the IOvoVipService implementation, answering whether an effect id is in
 * the cached VIP product map of OvoVipEffectManager.
 */
package com.yy.dorlania.ovogift

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.dorlania.beauty.IOvoVipService

@DartsRegister(dependent = IOvoVipService::class)
class OvoVipService : IOvoVipService {
    override fun isVipEffect(effectId: Int): Boolean {
        return OvoVipEffectManager.hasVipEffect(effectId)
    }
}
