/*
 * Connects beauty-formula requests to BeautyManagerProxy and to an optional contract, as the class
 * annotated for registration under IBeautyFormulaCore. Hold-on flags go straight to the proxy.
 * applyFormula and reset go to whichever contract setFormulaContract stored last, and do nothing
 * while none is set. Imported user configs are applied at once when the proxy reports ready.
 * Otherwise they are queued, and a main-scope coroutine applies the newest one when readiness is
 * collected.
 */
package com.yy.dorlania.preview.rnpackage

import com.duowan.basesdk.beautyformula.IBeautyFormulaCore
import com.duowan.basesdk.beautyformula.IRnBeautyFormulaContract
import com.valvatec.camera.BeautyManagerProxy
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.bean.UserConfigWrapper

@DartsRegister(dependent = IBeautyFormulaCore::class)
class BeautyFormulaImpl : IBeautyFormulaCore {

    /**
     * This is the coroutine waiting for readiness. It is cancelled on every non-null import, so a
     * newer import replaces any earlier waiter.
     */
    var updateJob: Job? = null

    /**
     * This stays null until setFormulaContract is called; the safe calls then skip forwarding.
     */
    private var contract: IRnBeautyFormulaContract? = null
    override fun clearFormula(clear:Boolean) {
        MLog.logInfo(TAG, "reSetBeautyRender , clear: $clear")
        BeautyManagerProxy.setEffectHoldOnGesture(clear)
    }

    override fun applyFormula(type:String?, expand:String?) {
        MLog.logInfo(TAG, "showSecondPanel , type: $type expand: $expand")
        this.contract?.applyFormula(type, expand)
    }

    override fun resetFormulas(clear:Boolean) {
        MLog.logInfo(TAG, "reSetEffectyRender , clear: $clear")
        BeautyManagerProxy.setBeautyHoldOn(clear)
    }

    override fun loadDefaultFormula(clear:Boolean) {
        MLog.logInfo(TAG, "reSetEffectyRender , clear: $clear")
        BeautyManagerProxy.setEffectHoldOn(clear) // reset effect
    }

    override fun setFormulaContract(contract: IRnBeautyFormulaContract?) {
        this.contract = contract
    }

    override fun exportUserConfig(): String? {
        return BeautyManagerProxy.exportUserConfig()
    }


    /**
     * Configs that arrive before the proxy is ready wait here. Only the newest is applied, and
     * then the whole list is cleared.
     */
    private val pendingConfigs = arrayListOf<String>()
    override fun importUserConfig(s: String?, b: Boolean) {
        // A null config is ignored entirely and leaves any waiting job running.
        if (s != null) {
            // If the readiness source is null, or its value is not true, the config counts as not
            // ready and is queued.
            val ready = BeautyManagerProxy.isUserConfigReady()?.value == true
            if (ready) {
                MLog.logInfo(TAG, "updateUserConfig s: $s, b: $b")
                updateJob?.cancel()
                BeautyManagerProxy.updateUserConfig(s, b)
            } else {
                MLog.logInfo(TAG, "not ready. wait .updateUserConfig s: $s, b: $b")
                pendingConfigs.add(s)
                updateJob?.cancel()
                // wait until the user config is ready, then apply the latest pending config
                updateJob = MainScope().launch  {
                    // If the readiness source is null here, the coroutine ends at once with
                    // nothing applied and the config left queued.
                    BeautyManagerProxy.isUserConfigReady()?.collect {ready ->
                       MLog.logInfo(TAG, "ready.  .updateUserConfig s: $s, b: $b")
                        if (ready) {
                            if (!pendingConfigs.isEmpty()) {
                                // This applies the flag b from the call that launched this job.
                                // For example, imports "A" then "B" before readiness leave [A, B],
                                // and only "B" is applied.
                                BeautyManagerProxy.updateUserConfig(pendingConfigs.last(), b)
                                pendingConfigs.clear()
                                updateJob?.cancel()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun reset() {
        MLog.logInfo(TAG, "exitFormulaPanel")
        contract?.reset()
    }

    /**
     * Readiness is judged from the exported JSON. With no export it returns true. It returns false
     * when yyData or its data is null or empty. Otherwise the data must be longer than four
     * characters.
     */
    override fun isUserConfigReady(): Boolean {
        MLog.logInfo(TAG, "isUserConfigReady , ")
        val value = exportUserConfig()
        if (value != null) {
            MLog.logInfo(TAG, "exportUserConfig value: $value")
            val config = JsonParser.fromJsonString(
                value,
                UserConfigWrapper::class.java
            )
            MLog.logInfo(TAG, "config.yyData: ${config.yyData}")
            if (config.yyData == null || config.yyData?.data.isNullOrEmpty()) {
                return false
            } else {
                if (config.yyData?.data == null) {
                    return true
                }
                // For example, data "abc" (length 3) gives false and "abcde" (length 5) gives
                // true.
                return (config.yyData?.data?.length ?: 0) > 4
            }
        }
        return true
    }


    companion object {
        const val TAG = "BeautyFormulaImpl"
    }


}
