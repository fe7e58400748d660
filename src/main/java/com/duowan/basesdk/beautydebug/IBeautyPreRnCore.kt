/*
 * Extends the preview interaction contract with restore, sync, reset and owner attachment, plus
 * queries for current filter and style-up state.
 */
package com.duowan.basesdk.beautydebug

interface IBeautyPreRnCore : IBeautyPreViewInteractCore {


    fun restoreFromService(isSyncService: Boolean)

    fun syncToService(isSyncService: Boolean)

    fun reset()

    fun attachOwner(owner: IBeautyPreViewInteractCore)

    fun getCurrentFilterEffectState(): FilterEffectInfo?
    fun getCurrentStyleUpEffectState(): StyleUpEffectInfo?

}
