/*
 * Keeps the latest value of each shared item (VIP info, diamond info, formula info, refresh type,
 * incoming call info, beauty type) in its own MutableStateFlow that starts as null. Each one is
 * exposed as a read-only StateFlow. Update methods only replace the current value, so a collector
 * that subscribes late still receives the last value set. handleRefreshEvent works differently: it
 * stores nothing and instead posts a JSON bridge event onto the default RxBus.
 */
package com.yy.dorlania.rntonative

import com.duowan.basesdk.app.BeautyType
import com.duowan.basesdk.app.CallInComingInfo
import com.duowan.basesdk.app.DiamondInfo
import com.duowan.basesdk.app.FormulaInfo
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.basesdk.app.RefreshEvent
import com.duowan.basesdk.app.VipInfo
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

@DartsRegister(dependent = IRnToNativeCore::class)
class RnToNativeCoreImpl : IRnToNativeCore {

    companion object {
        private const val TAG = "RnToNativeCoreImpl"
    }

    // 用StateFlow，支持粘性消费
    private val vipInfoState: MutableStateFlow<VipInfo?> = MutableStateFlow(null)

    /**
     * asStateFlow hands out a read-only view, so consumers can collect but only the update methods
     * here can change the value.
     */
    override val vipInfoFlow: StateFlow<VipInfo?> get() = vipInfoState.asStateFlow()

    private val diamondInfoState = MutableStateFlow<DiamondInfo?>(null)

    override val diamondInfoFlow: StateFlow<DiamondInfo?> get() = diamondInfoState.asStateFlow()

    override fun updateVipInfo(vipInfo: VipInfo) {
        vipInfoState.value = vipInfo
    }

    override fun updateDiamondInfo(diamondInfo: DiamondInfo) {
        diamondInfoState.value = diamondInfo
    }

    private val formulaInfoState = MutableStateFlow<FormulaInfo?>(null)
    override val formulaInfoFlow: StateFlow<FormulaInfo?> get() = formulaInfoState.asStateFlow()
    override fun updateFormulaInfo(formulaInfo: FormulaInfo) {
        MLog.logInfo(TAG, "FormulaInfo: " + formulaInfo)
        formulaInfoState.value = formulaInfo
    }

    private val typeFlow = MutableStateFlow<String?>(null)

    /**
     * StateFlow drops a value equal to the current one, so calling notifyRefresh twice with the
     * same type string emits only once.
     */
    override val textFlow: StateFlow<String?> get() = typeFlow.asStateFlow()

    override fun notifyRefresh(type: String) {
        typeFlow.value = type
    }

    private val callInComingInfoState = MutableStateFlow<CallInComingInfo?>(null)

    override val callInComingInfoFlow: StateFlow<CallInComingInfo?>
        get() = callInComingInfoState.asStateFlow()

    override fun updateCallInComingInfo(callInComingInfo: CallInComingInfo) {
        callInComingInfoState.value = callInComingInfo
    }

    override fun handleRefreshEvent(event: RefreshEvent) {
        val rnEvent = NativeToH5orRNJsEvent()
        val payload = JSONObject()
        // The posted payload looks like
        // {"type":"BeautyRefreshEvent","event":"<event.toString()>"}, so receivers only get the
        // event's string form.
        payload.put("type", "BeautyRefreshEvent")
        payload.put("event", event.toString())
        rnEvent.from = "from_default"
        rnEvent.extra = "onBridgeEvent"
        rnEvent.payload = payload.toString()
        RxBus.getDefault().post(rnEvent)
    }

    private val beautyTypeFlow = MutableStateFlow<BeautyType?>(null)

    override val beautyTypeEvents: StateFlow<BeautyType?> get() = beautyTypeFlow.asStateFlow()

    /**
     * The from argument is only logged, and passing null for beautyType resets the flow to its
     * initial null state.
     */
    override fun setBeautyType(beautyType: BeautyType?, from: String ) {
        MLog.logInfo(TAG, "setChangeBeautyParam from: $from")
        beautyTypeFlow.value = beautyType
    }

}
