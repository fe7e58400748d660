/*
 * Drives a beauty preview page by combining effect state from BeautyManagerProxy, a whitelist of
 * style and filter ids, camera flip settings and paid effect checkout. registerChangeListeners
 * mirrors proxy tab changes into tabChangeFlow, which refreshAdapterIfNeeded then reads. The
 * whitelist holds ids that getSelectedEffectItems never offers for purchase; it is filled from
 * setBeautyWhiteInfo (status 1) or from the current formula (status 2), and only a status-2 list
 * is cleared by onEffectChanged. Purchases go singlePay or onBatchPayConfirm, then vipPay, then
 * handlePayResult, then reportPayResult, and the outcome is published on payResultFlow or
 * openBeautyPanelFlow.
 */
package com.yy.dorlania.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.basesdk.app.RefreshEvent
import com.valvatec.camera.BeautyManagerProxy
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.beauty.BeautyModifyStatus
import com.yy.dorlania.ovogift.OvoDataRepo
import com.yy.dorlania.ovogift.OvoVipEffectManager
import com.yy.dorlania.ovogift.bean.MiaoyanUserCheckoutEntity
import com.yy.dorlania.ovogift.bean.OvoProductItem
import com.yy.dorlania.ovogift.bean.OvoUserBatchPayCheckRes
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent
import tv.athena.live.beauty.component.matting.utils.toSafeInt

/**
 * Throughout, an OvoProductItem's buyCount is used as a type code, not a quantity: 1 means a style
 * effect and 2 means a filter, matching the type codes passed to
 * BeautyModifyStatus.updateEffectId.
 */
class GLPageViewModel : ViewModel() {

    companion object {
        const val TAG = "GLPageViewModel"
    }

    /**
     * Holds pending userBatchPay subscriptions so that onCleared can dispose them, after which
     * handlePayResult no longer runs.
     */
    private val disposables = CompositeDisposable()

    /**
     * Used as the error handler for every vipPay request, batch ones included; a request error
     * only logs and emits no PayResult.
     */
    private fun logSinglePayError(t: Throwable) {
        MLog.logErrorWithThrowable(TAG, "singlePay error", t)
    }

    data class PayResult(
        val traceId: String,
        val code: Int,
        val msg: String?
    )

    data class OpenBeautyPanel(
        val traceId: String,
        val type: Int,
        val failCode: Int,
        val toastMsg: String?
    )

    /**
     * All three flows start at null, so collectors must skip null. handlePayResult stamps each
     * value with a traceId so that a repeated message still counts as a new StateFlow value.
     */
    val payResultFlow = MutableStateFlow<PayResult?>(null)
    val tabChangeFlow = MutableStateFlow<TabChangeEvent?>(null)
    val openBeautyPanelFlow = MutableStateFlow<OpenBeautyPanel?>(null)

    /**
     * Builds the purchase list for effects currently applied whose VIP time has run out. An effect
     * is skipped if it is not expired, if it has no product item, or if its id is whitelisted. The
     * result holds at most two items: the style effect first with buyCount 1, then the filter with
     * buyCount 2.
     */
    fun getSelectedEffectItems(): List<OvoProductItem> {
        val list = mutableListOf<OvoProductItem>()
        val styleState = BeautyManagerProxy.getStyleUpEffectState()
        styleState?.let { state ->
            val isExpired = OvoVipEffectManager.isEffectExpired(state.effectId)
            if (isExpired) {
                val item = OvoVipEffectManager.getProductItem(state.effectId)
                if (item != null && !isInWhiteList(state.effectId)) {
                    item.buyCount = 1
                    list.add(item)
                }
            }
        }
        val filterState = BeautyManagerProxy.getFilterEffectState()
        filterState?.let { state ->
            val isExpired = OvoVipEffectManager.isEffectExpired(state.effectId)
            if (isExpired) {
                val item = OvoVipEffectManager.getProductItem(state.effectId)
                if (item != null && !isInWhiteList(state.effectId)) {
                    item.buyCount = 2
                    list.add(item)
                }
            }
        }
        return list
    }

    fun isInWhiteList(effectId: Int): Boolean {
        return whiteList.contains(effectId)
    }

    /**
     * Refreshes panel data only when the last tab seen by registerChangeListeners is position 1 or
     * 2; before any tab event arrives, nothing happens.
     */
    fun refreshAdapterIfNeeded() {
        val event = tabChangeFlow.value
        MLog.logInfo(TAG, "checkNeedRefreshAdapter for tab:${event?.position}")
        if (event != null && (event.position == 1 || event.position == 2)) {
            BeautyManagerProxy.refreshBeautyPanelData()
        }
    }

    // ---- 妆素材白名单 state ----
    private val whiteList = mutableListOf<Int>()
    /**
     * 0 means no whitelist, 1 means it was set by setBeautyWhiteInfo, and 2 means it was loaded by
     * loadWhiteListFromFormula.
     */
    private var whiteListStatus = 0

    // 自己视角开启状态
    private val selfViewState = kotlinx.coroutines.flow.MutableStateFlow(true)
    /**
     * Starts as true and is changed only by clickChangeLookView.
     */
    val selfViewFlow: kotlinx.coroutines.flow.StateFlow<Boolean> = selfViewState.asStateFlow()

    // 微信镜像开启状态
    private val wechatMirrorState = kotlinx.coroutines.flow.MutableStateFlow(
        com.yy.mobile.util.perf.CommonPref.getInstance().getBoolean("WECHAT_MIRROR_SP_KEY", true)
    )
    /**
     * The initial value is read from preferences, defaulting to true, so the mirror choice
     * survives a new ViewModel.
     */
    val wechatMirrorFlow: kotlinx.coroutines.flow.StateFlow<Boolean> = wechatMirrorState.asStateFlow()

    /**
     * 注册监听器 (收集美颜相关 Flow)
     */
    fun registerChangeListeners() {
        // Each collector returns at once if the proxy flow is null, and otherwise runs until
        // viewModelScope is cancelled. Calling this method twice starts duplicate collectors, and
        // each event is then reported twice.
        viewModelScope.launch {
            val flow = BeautyManagerProxy.getTabChangeFlow() ?: return@launch
            flow.collect { event ->
                MLog.logInfo(TAG, "tabChangeFlow  = $event")
                tabChangeFlow.value = event
                reportFuncTabChange(event)
            }
        }
        viewModelScope.launch {
            val flow = BeautyManagerProxy.getStyleUpEffectStateFlow() ?: return@launch
            flow.collect { state ->
                MLog.logInfo(TAG, "StyleUpFlow  = $state")
                // A null state means the style effect was removed, so its recorded effect id is
                // reset to 0 under type 1.
                if (state == null) {
                    BeautyModifyStatus.updateEffectId(1, 0)
                }
            }
        }
        viewModelScope.launch {
            val flow = BeautyManagerProxy.getFilterEffectStateFlow() ?: return@launch
            flow.collect { state ->
                MLog.logInfo(TAG, "FilterFlow  = $state")
                if (state == null) {
                    BeautyModifyStatus.updateEffectId(2, 0)
                }
            }
        }
    }

    /**
     * 妆素材白名单设置
     */
    fun setBeautyWhiteInfo(type: String?, ext: String?) {
        // type is only logged. ext is JSON that may hold styleId and filterId strings; an absent
        // key yields an empty string and is skipped.
        MLog.logInfo(TAG, "setCurrentBeautyWhiteInfo type:$type ext:$ext")
        if (ext != null) {
            try {
                val json = JSONObject(ext)
                val styleId = json.optString("styleId")
                if (styleId.length > 0) {
                    // A non-numeric id throws here and is logged by the catch below. Any id added
                    // before it stays in the list, while whiteListStatus keeps its previous value.
                    // Repeated calls append ids again, which is harmless because only contains is
                    // used.
                    whiteList.add(styleId.toInt())
                }
                val filterId = json.optString("filterId")
                if (filterId.length > 0) {
                    whiteList.add(filterId.toInt())
                }
                if (whiteList.isNotEmpty()) {
                    whiteListStatus = 1
                }
                MLog.logInfo(TAG, "setCurrentBeautyWhiteInfo size=${whiteList.size} $whiteListStatus")
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(TAG, "setCurrentBeautyWhiteInfo error", e)
            }
        }
    }

    /**
     * 单次购买
     */
    fun singlePay(effectId: Int, resType: Int) {
        MLog.logError(TAG, "singlePay=== $effectId $resType")
        // If no product item exists for effectId, nothing is reported or paid and no result is
        // emitted. resType becomes buyCount, so callers pass 1 for a style or 2 for a filter.
        val entity = OvoVipEffectManager.getProductItem(effectId)
        if (entity != null) {
            entity.buyCount = resType
            reportGoodsPay(entity)
            vipPay("singlePay", mutableListOf(entity))
        }
    }

    /**
     * 微信镜像开关
     */
    fun toggleWechatMirror() {
        viewModelScope.launch {
            // The preference is written before the new value is emitted, so the stored setting and
            // the flow agree once this block finishes.
            val newVal = !wechatMirrorState.value
            com.yy.mobile.util.perf.CommonPref.getInstance().putBoolean("WECHAT_MIRROR_SP_KEY", newVal)
            wechatMirrorState.emit(newVal)
            // Hiido 上报
            val property = com.yy.hiidostatis.defs.obj.Property()
            property.putString("click_scene", "2")
            property.putString("click_type", if (newVal) "1" else "0")
            com.yy.hiidostatis.api.HiidoSDK.instance().reportEvent(
                com.yy.mobile.bizmodel.login.LoginUtil.getLoggedUid(), "60140066", "n2212", property
            )
            // 根据当前状态更新渲染翻转标志
            updateCameraRenderState()
        }
    }

    /**
     * 更新 CameraRenderHandlerThread.needFlip 状态
     * logic: 自己视角(selfVal=true) 或者微信镜像开启(wxVal=true) → needFlip=false
     *        两者均未开启 → needFlip=true
     */
    fun updateCameraRenderState() {
        val selfVal = selfViewState.value
        val wxVal = wechatMirrorState.value
        // Flip is off if either flag is on. For example, selfVal=false with wxVal=true gives
        // false, and only false with false gives true.
        when {
            selfVal -> com.valvatec.camera.CameraRenderHandlerThread.needFlip = false
            wxVal -> com.valvatec.camera.CameraRenderHandlerThread.needFlip = false
            else -> com.valvatec.camera.CameraRenderHandlerThread.needFlip = true
        }
    }

    /**
     * 切换观看视角点击
     */
    fun clickChangeLookView(isSelfView: Boolean) {
        viewModelScope.launch {
            // Hiido 上报
            val property = com.yy.hiidostatis.defs.obj.Property()
            property.putString("click_type", if (isSelfView) "1" else "2")
            // The scene comes from the mirror state at the moment of the click, and selfViewState
            // is updated only after the report is sent.
            property.putString("click_scene", if (!wechatMirrorState.value) "0" else "1")
            com.yy.hiidostatis.api.HiidoSDK.instance().reportEvent(
                com.yy.mobile.bizmodel.login.LoginUtil.getLoggedUid(), "60141620", "n2212", property
            )
            selfViewState.emit(isSelfView)
            updateCameraRenderState()
        }
    }

    /**
     * monitor 美妆效果变化
     */
    fun onEffectChanged(type: Int, effectId: Int) {
        MLog.logError(TAG, "notifyEffectChange type:$type $effectId  $whiteListStatus")
        // Only a formula-sourced whitelist (status 2) is dropped when the user applies an effect
        // outside it. A list set through setBeautyWhiteInfo survives. type is only logged.
        if (whiteListStatus == 2 && whiteList.size > 0 && !whiteList.contains(effectId)) {
            MLog.logError(TAG, "begin to clearWhiteList by EffectChange $effectId")
            clearWhiteList()
        }
    }

    /**
     * 批量购买确认 → 调 vipPay
     */
    fun onBatchPayConfirm(list: List<OvoProductItem>) {
        MLog.logError(TAG, "onBatchPayConfirm  ${list.size}")
        vipPay("batchPay", list)
    }

    /**
     * Turns sync back on for each declined item according to its type code: 1 uses the beauty
     * service and 2 uses the effect service. Any other buyCount is ignored.
     */
    fun onBatchPayReject(list: List<OvoProductItem>) {
        MLog.logError(TAG, "onBatchPayReject")
        for (item in list) {
            if (item.buyCount == 1) {
                BeautyManagerProxy.setSyncBeautyService(true)
            } else if (item.buyCount == 2) {
                BeautyManagerProxy.setSyncEffectService(true)
            }
        }
    }

    /**
     * Disposing the subscriptions stops late payment replies from writing to the flows. The
     * launched collectors end through viewModelScope cancellation.
     */
    public override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        MLog.logInfo(TAG, "onCleared")
    }

    fun clearWhiteList() {
        MLog.logInfo(TAG, "clearCurrentBeautyWhiteInfo")
        whiteList.clear()
        whiteListStatus = 0
    }

    fun loadWhiteListFromFormula() {
        // An existing whitelist, including one set by setBeautyWhiteInfo with status 1, takes
        // precedence, so the formula is not read.
        if (whiteList.isNotEmpty()) {
            MLog.logError(TAG, "has setWhiteList result")
            return
        }
        // 从配方信息获取
        val rnService = DartsApi.getDartsNullable(IRnToNativeCore::class.java)
        val currentForm = rnService?.formulaInfoFlow?.value
        if (currentForm != null) {
            MLog.logError(TAG, "currentForm=$currentForm")
            val styleId = currentForm.getStyleIdValue()
            if (styleId != null) {
                val sid = styleId.toSafeInt()
                // Only positive ids are added, so a value that converts to 0 adds nothing.
                if (sid > 0) whiteList.add(sid)
            }
            val filterId = currentForm.getFilterIdValue()
            if (filterId != null) {
                val fid = filterId.toSafeInt()
                if (fid > 0) whiteList.add(fid)
            }
            // If the formula supplies no usable id, status is left unchanged.
            if (whiteList.isNotEmpty()) {
                whiteListStatus = 2
            }
            MLog.logInfo(TAG, "setCurrentBeautyWhite size=${whiteList.size} $whiteListStatus")
        }
    }

    private fun reportFuncTabChange(tab: TabChangeEvent?) {
        // Only tab position 3 is reported, and it is sent as 4 because the position is shifted to
        // start at one.
        if (tab != null && tab.position == 3) {
            MLog.logInfo(TAG, "reportFuncTabChange  = ${tab.position}")
            val property = Property()
            property.putString("mde_type_name", "${tab.position + 1}")
            HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60139287", "n2212", property)
        }
    }

    /**
     * Sent when singlePay starts, before any request is made, so every attempt is reported
     * whatever its outcome.
     */
    private fun reportGoodsPay(entity: OvoProductItem) {
        val property = Property()
        property.putString("goods_id", entity.id.toString())
        property.putString("goods_name", entity.name)
        property.putString("prod_price", "${entity.actualPrice}")
        property.putString("rce_days", "${entity.days}")
        property.putString("live_user_idty", if (OvoVipEffectManager.isVipActive()) "1" else "0")
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60140976", "n2212", property)
    }

    /**
     * Returns the balance it reported. When remainCount is positive it is used as the starting
     * balance; otherwise the balance comes from OvoVipEffectManager. On success, the item's days
     * are added to the remaining days and its price is subtracted from the balance.
     */
    private fun reportPayResult(
        success: Boolean,
        entity: OvoProductItem?,
        errorMsg: String?,
        remainCount: Int? = null
    ): Int {
        // Remaining days are looked up by the first entry of residList, or by 0 when the item or
        // its list is missing.
        val platform = entity?.residList?.firstOrNull() ?: 0
        var remainDay = OvoVipEffectManager.getRemainingDays(platform)
        var curDiamond = if (remainCount != null && remainCount > 0) remainCount else OvoVipEffectManager.getDiamondCount()
        MLog.logError(TAG, "reportPayResult success:$success remainDay:$remainDay curDiamond:$curDiamond")
        if (success) {
            remainDay += (entity?.days ?: 0)
            curDiamond -= (entity?.actualPrice ?: 0)
        }
        val property = Property()
        property.putString("goods_id", entity?.id.toString())
        property.putString("goods_name", entity?.name)
        property.putString("prod_price", "${entity?.actualPrice}")
        property.putString("rce_days", "${entity?.days}")
        property.putString("live_user_idty", if (OvoVipEffectManager.isVipActive()) "1" else "0")
        property.putString("order_ste", if (success) "1" else "0")
        property.putString("bal", curDiamond.toString())
        property.putString("valid_scde", remainDay.toString())
        property.putString("error_info", errorMsg ?: "")
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60140977", "n2212", property)
        // Only a success asks the RN bridge to refresh the diamond balance.
        if (success) {
            val rnService = DartsApi.getDartsNullable(IRnToNativeCore::class.java)
            rnService?.handleRefreshEvent(RefreshEvent.DIAMOND)
        }
        return curDiamond
    }

    /**
     * Items for which buildCheckoutEntityFromItem returns null are dropped from the request.
     * handlePayResult gets only the items that were sent.
     */
    private fun vipPay(type: String = "singlePay", effectIdList: List<OvoProductItem>) {
        MLog.logError(TAG, "begin to vipPay type:$type effectList:${effectIdList.size}")
        // The empty check comes before the loop, so no request is sent for an empty list.
        if (effectIdList.isEmpty()) return
        val itemList = mutableListOf<MiaoyanUserCheckoutEntity>()
        val sentList = mutableListOf<OvoProductItem>()
        // sentList keeps the same order as itemList and contains only the items whose checkout
        // entity was built, so handlePayResult matches product ids against exactly what was sent.
        for (item in effectIdList) {
            val entity = OvoVipEffectManager.buildCheckoutEntityFromItem(item)
            if (entity != null) {
                itemList.add(entity)
                sentList.add(item)
            }
        }
        if (itemList.isEmpty()) {
            MLog.logDebugMessage(TAG, "vipPay no effectId")
            return
        }
        val disposable = OvoDataRepo.userBatchPay(itemList)
            .subscribe({ result ->
                handlePayResult(result, type, sentList)
            }, { t -> logSinglePayError(t) })
        disposables.add(disposable)
    }

    private fun handlePayResult(result: OvoUserBatchPayCheckRes?, type: String, paramList: List<OvoProductItem>?) {
        // The current time in milliseconds, so consecutive identical results still form distinct
        // values.
        val traceId = System.currentTimeMillis().toString()
        val isSuccess = result?.isSuccess() == true
        if (!isSuccess) {
            // A null or failed reply gets code -1 and the same fallback text that errorMessage
            // returns for unknown codes.
            payResultFlow.value = PayResult(traceId, -1, "\u5151\u6362\u5931\u8d25")
            return
        }
        val isBatchPay = type == "batchPay"
        // In a batch, only the first success and the first failure drive the UI messages, while
        // every listed item is reported further below.
        if (isBatchPay) {
            val newData = result?.newData
            val successInfo = newData?.successList?.firstOrNull()
            val failInfo = newData?.failList?.firstOrNull()
            if (successInfo != null) {
                OvoVipEffectManager.onLoginRefresh("PY")
            }
            // This branch covers mixed outcomes and replies with no success at all. If both lists
            // are empty, no flow value is emitted.
            if (failInfo != null || successInfo == null) {
                if (successInfo != null) {
                    MLog.logError(TAG, "batchPay checkServicePayResult success:${successInfo.productId}")
                    val item = paramList?.firstOrNull { it.id == successInfo.productId }
                    var replyText = "\u5151\u6362\u6210\u529f\uff5e"
                    if (item != null) {
                        replyText = "${item.name}${if (item.buyCount == 2) "\u6ee4\u955c" else ""}\u5151\u6362\u6210\u529f\uff5e"
                    }
                    // The day total is the item's days plus one; for example, 7 days produces 8.
                    val totalDays = (item?.days ?: 0) + 1
                    replyText += "\n\u8d60\u60a8\u5151\u6362\u4eca\u65e5\u514d\u8d39\u4f7f\u7528\uff0c\u5408\u8ba1\u4eab${totalDays}\u5929\u6743\u76ca"
                    payResultFlow.value = PayResult(traceId, 0, replyText)
                }
                if (failInfo != null) {
                    MLog.logError(TAG, "batchPay checkServicePayResult fail:${failInfo.productId}")
                    val errCode = failInfo.code ?: -100
                    val item = paramList?.firstOrNull { it.id == failInfo.productId }
                    // A failure reopens the beauty panel on the failed item's type, defaulting to
                    // 1, with error code -100 when the server gives none. For code 808 the goods
                    // info is not refreshed.
                    openBeautyPanelFlow.value = OpenBeautyPanel(traceId, item?.buyCount ?: 1, errCode, errorMessage(errCode))
                    if (failInfo.code != 808) {
                        OvoVipEffectManager.refreshVipGoodsInfo("PY")
                    }
                }
            } else {
                MLog.logError(TAG, "batchPay checkServicePayResult AllSuccess")
                val sb = StringBuffer()
                // The success text joins every sent item, not only the ones the server listed as
                // succeeded.
                paramList?.forEachIndexed { index, item ->
                    if (index != 0) sb.append("\u3001")
                    sb.append(item.name)
                    if (item.buyCount == 2) sb.append("\u6ee4\u955c")
                }
                sb.append("\u5151\u6362\u6210\u529f\uff5e")
                val p0 = paramList?.get(0)
                val p1 = paramList?.getOrNull(1)
                // With two or more items, the day line is added only if the first two have equal
                // days, for example 7 and 7 giving 8; 7 and 30 get no day line.
                if (p1 != null) {
                    val totalDays = p0?.days ?: 0
                    if (p0?.days == p1.days) {
                        sb.append("\n\u8d60\u60a8\u5151\u6362\u4eca\u65e5\u514d\u8d39\u4f7f\u7528\uff0c\u5408\u8ba1\u4eab${totalDays + 1}\u5929\u6743\u76ca")
                    }
                } else {
                    sb.append("\n\u8d60\u60a8\u5151\u6362\u4eca\u65e5\u514d\u8d39\u4f7f\u7528\uff0c\u5408\u8ba1\u4eab${(p0?.days ?: 0) + 1}\u5929\u6743\u76ca")
                }
                payResultFlow.value = PayResult(traceId, 0, sb.toString())
            }
            // The balance is chained through successive reports. It starts at 0, so the first
            // report reads the stored balance. For example, a balance of 100 with prices 30 and 20
            // reports 70 and then 50. A result of 0 or less makes the next report read the stored
            // balance again.
            var curDiamond = 0
            newData?.successList?.forEach { item ->
                val info = paramList?.firstOrNull { it.id == item.productId }
                curDiamond = reportPayResult(true, info, "\u5151\u6362\u6210\u529f", curDiamond)
            }
            newData?.failList?.forEach { item ->
                val info = paramList?.firstOrNull { it.id == item.productId }
                // Failures subtract nothing and reuse the last chained balance.
                reportPayResult(false, info, errorMessage(item.code ?: -100), curDiamond)
            }
        } else {
            // A single purchase counts as successful when the reply has no failures, even if it
            // has no success entry.
            val failList = result?.newData?.failList
            if (failList.isNullOrEmpty()) {
                val item = paramList?.firstOrNull()
                val platform = item?.residList?.firstOrNull() ?: 0
                var replyText = item?.name ?: ""
                if (item?.buyCount == 2) replyText += "\u6ee4\u955c"
                val remainDay = OvoVipEffectManager.getRemainingDays(platform)
                // When the item still has days remaining before the refresh, only the short
                // success text is shown; otherwise a day line of days plus one is added.
                if (remainDay > 0) {
                    replyText += "\u5151\u6362\u6210\u529f\uff5e"
                } else {
                    val totalDays = (paramList?.firstOrNull()?.days ?: 0) + 1
                    replyText += "\u5151\u6362\u6210\u529f\uff5e"
                    replyText += "\n\u8d60\u60a8\u5151\u6362\u4eca\u65e5\u514d\u8d39\u4f7f\u7528\uff0c\u5408\u8ba1\u4eab${totalDays}\u5929\u6743\u76ca"
                }
                payResultFlow.value = PayResult(traceId, 0, replyText)
                reportPayResult(true, paramList?.firstOrNull(), "\u5151\u6362\u6210\u529f", null)
                // The refresh runs after the report, so reportPayResult adds days and subtracts
                // the price using pre-purchase figures.
                OvoVipEffectManager.onLoginRefresh("PY")
            } else {
                val failItem = failList[0]
                MLog.logDebugMessage(TAG, "singlePay checkServicePayResult fail:${failItem.code}")
                // The first failure's code is passed to the UI as it is, or -100 if it is missing.
                payResultFlow.value = PayResult(traceId, failItem.code ?: -100, errorMessage(failItem.code ?: -100))
                val item = paramList?.firstOrNull()
                reportPayResult(false, item, errorMessage(failItem.code ?: -100), null)
                if (failItem.code != 808) {
                    OvoVipEffectManager.refreshVipGoodsInfo("PY")
                }
            }
        }
    }

    /**
     * Maps server error codes 801 to 808 and 901 to fixed user texts; any other code, including
     * -100, gets the generic failure text.
     */
    private fun errorMessage(errorCode: Int): String {
        return when (errorCode) {
            801 -> "\u5f53\u524d\u8d2d\u4e70\u5546\u54c1\u8ddf\u5df2\u8d2d\u91cd\u590d"
            802 -> "\u5f53\u524d\u8d2d\u4e70\u5546\u54c1\u6709\u90e8\u5206\u7d20\u6750\u5df2\u8d2d"
            803 -> "\u5f53\u524d\u8d2d\u4e70\u5546\u54c1\u6709\u91cd\u590d\u7d20\u6750"
            804 -> "\u5546\u54c1\u4ef7\u683c\u4e0d\u4e00\u81f4\uff0c\u4ef7\u683c\u53d8\u52a8"
            805 -> "\u5546\u54c1\u4fe1\u606f\u4e0d\u4e00\u81f4\uff0c\u5305\u542b\u7d20\u6750\u53d8\u5316"
            806 -> "\u5546\u54c1\u4fe1\u606f\u4e0d\u4e00\u81f4\uff0c\u5546\u54c1\u72b6\u6001\u53d8\u5316"
            807 -> "\u5546\u54c1\u7c7b\u578b\u4e0d\u652f\u6301\uff0c\u4ec5\u7ad6\u5c4f\u6a2a\u5c4f\u7d20\u6750\u8ddf\u5f53\u524d\u5ba2\u6237\u7aef\u7c7b\u578b\u4e0d\u5339\u914d"
            808 -> "\u79d2\u94bb\u4e0d\u8db3\uff0c\u8bf7\u5148\u5145\u503c~"
            901 -> "\u5f53\u524d\u7528\u6237\u72b6\u6001\u4e0d\u5141\u8bb8\u8d2d\u4e70"
            else -> "\u5151\u6362\u5931\u8d25"
        }
    }
}
