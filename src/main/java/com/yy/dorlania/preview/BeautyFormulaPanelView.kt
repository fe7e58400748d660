/*
 * Bridges a beauty-formula panel between native code and a React Native page. On construction it
 * starts an IO coroutine that watches BeautyModifyStatus's modified flow and, whenever that flow
 * emits true, posts a NativeToH5orRNJsEvent on RxBus. showFormula clears the flag, stores the
 * Callback, registers this object as the formula contract with IBeautyFormulaCore, sends
 * ShowFormulaEvent through the given BeautyPreRnView and reports onFormulaShown. applyFormula and
 * reset arrive back through that contract. release clears the callback and the registration and
 * cancels the watcher.
 */
package com.yy.dorlania.preview

import com.duowan.basesdk.beautyformula.IBeautyFormulaCore
import com.duowan.basesdk.beautyformula.IRnBeautyFormulaContract
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.beauty.BeautyModifyStatus
import com.yy.mobile.framework.coroutine.NewContextScope
import com.yy.mobile.framework.rx.YYDispatchers
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.HashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Beauty formula panel
 */
class BeautyFormulaPanelView : IRnBeautyFormulaContract {
    private var callback: Callback? = null
    private var job: Job? = null

    init {
        job?.cancel()
        // The job is kept so that release() can cancel the collection, which otherwise lives as
        // long as this object.
        job = NewContextScope(SupervisorJob() + YYDispatchers.io).launch {
            BeautyModifyStatus.getModifiedFlow().collect {
                MLog.logInfo(
                    TAG,
                    "BeautyModifyStatus beauty changed: $it"
                )
                // Only true values reach the bridge; the false values written by showFormula and
                // reset are just logged.
                if (it) {
                    RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                        from = "from_default"
                        extra = "BeautyModifyEvent"
                    })
                }
            }
        }
    }

    private fun hideBeautyFormula() {
        MLog.logInfo(TAG, "hideBeautyFormula")
        // The callback field is read when the posted task runs, so a release() in between drops
        // the hidden notification.
        YYTaskExecutor.postToMainThread {
            callback?.onFormulaHidden()
        }
    }

    companion object {

        const val TAG = "BeautyFormulaPanelView"
    }

    override fun applyFormula(type: String?, expand: String?) {
        callback?.onFormulaEvent(type, expand)
    }

    override fun reset() {
        // The flag is cleared only after 500 ms, while hideBeautyFormula below posts its callback
        // at once.
        YYTaskExecutor.postDelayed({
            MLog.logInfo(TAG, "exitFormulaPanel  getBeautyTypeChanged().value = false")
            BeautyModifyStatus.getModifiedFlow().value = false
        }, 500)
        hideBeautyFormula()
    }

    fun showFormula(mBeautyPreRnView: BeautyPreRnView?, id: Int, callback: Callback, from: String?,formulaFrom:String) {
        BeautyModifyStatus.getModifiedFlow().value = false
        this.callback = callback
        // Registers this instance as the contract; release() undoes this by passing null.
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)
            ?.setFormulaContract(this)
        BeautyModifyStatus.getModifiedFlow().value = false
        // A null from is sent as an empty string. If mBeautyPreRnView is null, no event is sent
        // but onFormulaShown still fires.
        mBeautyPreRnView?.sendEvent("ShowFormulaEvent", HashMap<String, String>().apply {
            put("id", id.toString())
            put("taskFrom",from ?:"")
            put("formulaFrom",formulaFrom)
        })
        this.callback?.onFormulaShown()
    }

    fun release() {
        this.callback = null
        DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)
            ?.setFormulaContract(null)
        job?.cancel()
    }
}
