/*
 * Bridges JavaScript calls onto IBeautyFormulaCore, which is looked up through DartsApi on every
 * call instead of being kept in a field. When the lookup returns null, each void method does
 * nothing, so calls made while no core is registered are dropped without error. The JS-side names
 * often differ from the core methods they reach, so the mappings below are the only link between
 * the two.
 */
package com.duowan.companion.reactnative.beautyformula

import com.duowan.basesdk.beautyformula.IBeautyFormulaCore
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeBeautyFormulaServiceSpec

class RnBeautyFormulaService(app: ReactApplicationContext) : NativeBeautyFormulaServiceSpec(app) {

    override fun exitFormulaPanel() {
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.reset()
    }

    override fun exportUserConfig(promise: Promise?) {
        val config = DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.exportUserConfig()

        // Without a core, config is null and the promise resolves with null; it is not rejected.
        promise?.resolve(config)
    }

    override fun reSetBeautyRender(foreVer: Boolean) {
        // The foreVer flag is passed through unchanged to clearFormula, and likewise to
        // loadDefaultFormula and resetFormulas in the next two methods.
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.clearFormula(foreVer)
    }

    override fun reSetEffectyRender(foreVer: Boolean) {
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.loadDefaultFormula(foreVer)
    }

    override fun reSetGestureRender(foreVer: Boolean) {
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.resetFormulas(foreVer)
    }

    override fun showSecondPanel(type: String?, expand: String?) {
        // Both strings may be null and are handed to applyFormula as they are.
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.applyFormula(type, expand)
    }

    override fun updateUserConfig(idAndUrl: String?, urlIsNull: Boolean) {
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.importUserConfig(idAndUrl, urlIsNull)
    }
}
