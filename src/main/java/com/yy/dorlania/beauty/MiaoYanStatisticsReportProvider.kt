/*
 * Reports beauty-panel actions to HiidoSDK as events under the label "n2212". Each handler builds
 * a Property from its arguments, logs with KLog and sends the event. Most handlers use the
 * logged-in uid. The style, filter, emoji and gesture click handlers also keep the last chosen
 * effect id in fields, and gestureAllEffectCancel clears the gesture one. reportSceneConfig later
 * packs those fields and the flag set by updateModifyBeauty into one JSON snapshot. Calls made
 * after a snapshot only show up in the next reportSceneConfig.
 */
package com.yy.dorlania.beauty

import com.yy.android.sniper.api.darts.DartsApi
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone

class MiaoYanStatisticsReportProvider : IStatisticsReportProvider {

    private val tag = "MiaoYanStatisticsReportProvider"

    //场景配置
    private val sceneConfig = JSONObject()
    private var modifyBeauty = false
    /**
     * This field and the next three hold the last selected id per category as strings and start
     * empty. Each is written only by its matching click handler and read only by
     * reportSceneConfig. gestureEffectId is the only one that gets reset, by
     * gestureAllEffectCancel.
     */
    private var styleEffectId: String? = ""
    private var filterEffectId: String? = ""
    private var emojiEffectId: String? = ""
    private var gestureEffectId: String? = ""


    /**
     * Only records the flag for the next reportSceneConfig and sends no event of its own.
     */
    fun updateModifyBeauty(modify: Boolean) {
        KLog.info(tag, "updateModifyBeauty modify = $modify")
        modifyBeauty = modify
    }

    /**
     * Builds the snapshot from whatever the fields hold at call time, keyed by Chinese labels. For
     * example, after updateModifyBeauty(true) and styleEffectClick(12, ...), 美颜 is true, 风格妆 is
     * "12", and the untouched categories stay "".
     */
    fun reportSceneConfig() {

        val jsonObject = JSONObject()
        jsonObject.put("美颜", modifyBeauty)
        jsonObject.put("风格妆", styleEffectId)
        jsonObject.put("滤镜", filterEffectId)
        jsonObject.put("特效", emojiEffectId)
        jsonObject.put("手势", gestureEffectId)
        val property = Property()
        KLog.info(tag, "reportSave jsonObject = $jsonObject")
        // The whole JSON object is turned into text and passed through urlEncodeOrNone, so the
        // snapshot travels as one property value.
        property.putString(
            "scene_config_info", jsonObject.toString().urlEncodeOrNone()
        )
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139297",
            "n2212",
            property
        )

    }

    /**
     * Sends typeName as-is under mde_type_name, without urlEncodeOrNone, and passes a fixed uid of
     * 0L instead of LoginUtil.getLoggedUid().
     */
    override fun reportSecondBeautyPanelClick(typeName: String) {
        KLog.info(tag, "reportSecondBeautyPanelClick typeName = $typeName")
        val property = Property()
        property.putString(
            "mde_type_name", typeName
        )
        HiidoSDK.instance().reportEvent(0L, "60139287", "n2212", property)
    }

    /**
     * A null effectId is sent as an empty adj_item_id. emojiEffectClick sends "0" in that case
     * instead.
     */
    override fun simpleBeautyClick(effectId: Int?, effectName: String) {
        KLog.info(tag, "simpleBeautyClick effectId = $effectId, effectName = $effectName")
        val property = Property()
        property.putString(
            "adj_item_name", effectName.urlEncodeOrNone()
        )
        property.putString(
            "adj_item_id", effectId?.toString() ?: ""
        )
        KLog.info(tag, "simpleBeautyClick effectId = $effectId, effectName = $effectName")
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139288",
            "n2212",
            property
        )
    }

    /**
     * Sends the event with an empty Property, so only the event itself is recorded.
     */
    override fun simpleBeautyReset() {
        KLog.info(tag, "simpleBeautyReset ")
        val property = Property()
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139289",
            "n2212",
            property
        )
    }

    /**
     * Takes a non-null id and stores nothing, so it has no effect on reportSceneConfig.
     */
    override fun basicBeautyClick(effectId: Int, effectName: String) {
        KLog.info(tag, "basicBeautyClick effectId = $effectId, effectName = $effectName")

        val property = Property()
        property.putString(
            "adj_item_id",
            effectId.toString()
        )
        property.putString(
            "adj_item_name",
            effectName.urlEncodeOrNone()
        )
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139291",
            "n2212",
            property
        )
    }

    /**
     * A null effectId is reported as mtr_id "0". The id is also kept as emojiEffectId for the next
     * scene snapshot.
     */
    override fun emojiEffectClick(effectId: Int?, effectName: String) {

        KLog.info(tag, "emojiEffectClick effectId = $effectId, effectName = $effectName")
        val property = Property()
        property.putString(
            "mtr_id",
            effectId?.toString() ?: "0"
        )
        property.putString(
            "mtr_name",
            effectName.urlEncodeOrNone()
        )

        emojiEffectId = effectId.toString()
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139294",
            "n2212",
            property
        )

    }

    override fun filterEffectClick(effectId: Int?, effectName: String) {

        KLog.info(tag, "filterEffectClick effectId = $effectId, effectName = $effectName")

        // The VIP service is optional: when DartsApi returns null, vipFlag stays 0. A null
        // effectId is checked as id 0.
        val ovoVipService = DartsApi.getDartsNullable(IOvoVipService::class.java)
        var vipFlag = 0
        ovoVipService?.let {
            val vipId = effectId ?: 0
            vipFlag = if (it.isVipEffect(vipId)) 1 else 0
        }

        val property = Property()
        property.putString(
            "mtr_id",
            effectId.toString()
        )
        property.putString(
            "mtr_name",
            effectName.urlEncodeOrNone()
        )
        // The flag maps straight to a string, so isVipEffect returning true gives goods_type "1",
        // and anything else gives "0".
        property.putString("goods_type", if (vipFlag != 0) "1" else "0")

        filterEffectId = effectId.toString()

        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60139293",
            "n2212",
            property
        )

    }

    /**
     * Uses the same VIP lookup as filterEffectClick. It adds mtr_type exactly as given and a fixed
     * src of "2", and keeps the id as styleEffectId for reportSceneConfig.
     */
    override fun styleEffectClick(effectId: Int?, effectName: String, mtr_type: String?) {

        val ovoVipService = DartsApi.getDartsNullable(IOvoVipService::class.java)
        var vipFlag = 0
        ovoVipService?.let {
            val vipId = effectId ?: 0
            vipFlag = if (it.isVipEffect(vipId)) 1 else 0
        }

        val property = Property()
        property.putString(
            "mtr_id",
            effectId.toString()
        )
        property.putString(
            "mtr_name",
            effectName.urlEncodeOrNone()
        )
        property.putString("mtr_type", mtr_type)
        property.putString(
            "goods_type",
            if (vipFlag != 0) "1" else "0"
        )
        property.putString("src", "2")
        styleEffectId = effectId.toString()
        KLog.info(
            tag,
            "styleEffectClick effectId = $effectId, effectName = $effectName, mtr_type = $mtr_type"
        )
        HiidoSDK.instance()
            .reportEvent(LoginUtil.getLoggedUid(), "60139292", "n2212", property)
    }

    /**
     * Generic pass-through. Each map entry is copied into the Property, a null map sends an empty
     * Property, and the caller's eventId and label are used unchanged.
     */
    override fun reportEvent(
        eventId: String,
        label: String,
        properties: Map<String, String>?
    ) {
        val property = Property()
        properties?.forEach { entry ->
            property.putString(entry.key, entry.value)
        }
        KLog.info(
            tag,
            "MiaoYanStatisticsReportProvider"
        )
        HiidoSDK.instance()
            .reportEvent(LoginUtil.getLoggedUid(), eventId, label, property)
    }

    override fun gestureEffectClick(effectId: Int, effectName: String) {
        KLog.info(tag, "gestureEffectClick effectId = $effectId, effectName = $effectName")
        val property = Property()
        property.putString("mtr_id", "$effectId")
        property.putString("mtr_name", effectName.urlEncodeOrNone())
        // Kept for reportSceneConfig until gestureAllEffectCancel resets it to "".
        gestureEffectId = effectId.toString()
        HiidoSDK.instance()
            .reportEvent(LoginUtil.getLoggedUid(), "60139295", "n2212", property)
    }

    /**
     * Clears gestureEffectId before reporting, so the next scene snapshot shows no gesture.
     */
    override fun gestureAllEffectCancel() {
        KLog.info(tag, "gestureAllEffectCancel")
        val property = Property()
        gestureEffectId = ""
        HiidoSDK.instance()
            .reportEvent(LoginUtil.getLoggedUid(), "60139296", "n2212", property)
    }

    /**
     * fromNewGuide only goes to the log. Only event is reported, as pup_click_type.
     */
    override fun reportIntelligentSaveBtnEvent(event: String, fromNewGuide: Boolean) {
        KLog.info(tag, "reportIntelligentSaveBtnEvent event = $event, fromNewGuide = $fromNewGuide")
        val property = Property()
        property.putString("pup_click_type", event)
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60139290", "n2212", property)
    }

    /**
     * Only logs; no Hiido event is sent.
     */
    override fun firstPanelClick(modeTypeName: String) {
        KLog.info(tag, "firstPanelClick modeTypeName = $modeTypeName")
    }

    override fun reportStatisticContent(
        key: String,
        content: Map<String, String>
    ) {
    }
}
