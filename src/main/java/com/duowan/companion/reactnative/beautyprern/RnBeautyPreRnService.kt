/*
 * Forwards beauty preview calls from JavaScript to IBeautyPreRnCore, which is fetched from
 * DartsApi on each call. Void methods become no-ops when the core is absent. Methods that take a
 * promise resolve it with a fallback value instead of rejecting. Effect states cross the bridge as
 * JSON text built by Gson, so the JS side receives a string it must parse.
 */
package com.duowan.companion.reactnative.beautyprern

import com.duowan.basesdk.beautydebug.IBeautyPreRnCore
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.Gson
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeBeautyPreRnServiceSpec

class RnBeautyPreRnService(app: ReactApplicationContext) : NativeBeautyPreRnServiceSpec(app) {

    override fun clearCommonFilter(isSyncService: Boolean) {
        // The flag goes unchanged to restoreFromService; the next method passes it to
        // syncToService.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.restoreFromService(isSyncService)
    }

    override fun clearStyleUp(isSyncService: Boolean) {
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.syncToService(isSyncService)
    }

    override fun getCurrentFilterEffectState(promise: Promise?) {
        // Resolves with the state serialized to JSON and returns early. Control reaches the
        // empty-string fallback only when the core or its state is null.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.getCurrentFilterEffectState()?.let { state ->
            promise?.resolve(Gson().toJson(state))
            return
        }

        promise?.resolve("")
    }

    override fun getCurrentStyleUpEffectState(promise: Promise?) {
        // Same pattern as the filter state: JSON when a state exists, otherwise an empty string.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.getCurrentStyleUpEffectState()?.let { state ->
            promise?.resolve(Gson().toJson(state))
            return
        }

        promise?.resolve("")
    }

    override fun isHaveCameraPermission(promise: Promise?) {
        // The answer comes from isPreviewShowing on the core. Without a core it is false.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.let {
            promise?.resolve(it.isPreviewShowing())
            return
        }

        promise?.resolve(false)
    }

    override fun preRnVisible() {
        // onPreviewShow and onPreviewHide are driven by the JS visibility calls. The core
        // therefore only learns of preview visibility if JS sends both events.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.onPreviewShow()
    }

    override fun preRninvisible() {
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.onPreviewHide()
    }

    override fun refreshBeautyEffectData() {
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.reset()
    }

    override fun showSecondPanel(key: String?, value: Boolean) {
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.switchEffectType(key, value)
    }
}
