/*
 * Declares the bridge state. Each info type is exposed as a StateFlow that holds its latest value
 * or null and changes through a matching update method. Beauty type changes are instead emitted as
 * SharedFlow events through setBeautyType.
 */
package com.duowan.basesdk.app

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONException


 interface IRnToNativeCore {

    val vipInfoFlow: StateFlow<VipInfo?>

    val diamondInfoFlow: StateFlow<DiamondInfo?>

    val callInComingInfoFlow: StateFlow<CallInComingInfo?>

    /**美颜类型*/
    val beautyTypeEvents: SharedFlow<BeautyType?>

    val formulaInfoFlow: StateFlow<FormulaInfo?>

    val textFlow: StateFlow<String?>


    /**存储 VipInfo 数据 */
    fun updateVipInfo(info: VipInfo)

    /**存储 DiamondInfo 数据 */
    fun updateDiamondInfo(info: DiamondInfo)

    /** 存储 CallInComingInfo 数据*/
    fun updateCallInComingInfo(callInComingInfo: CallInComingInfo)

    fun updateFormulaInfo(info: FormulaInfo)

    /** 触发 SharedFlow 事件*/
    fun setBeautyType(beautyType: BeautyType?, from: String)

    /** 触发刷新事件并传递类型*/
    fun notifyRefresh(type: String)

    @Throws(JSONException::class)
    fun handleRefreshEvent(event: RefreshEvent)




}
