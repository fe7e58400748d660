/*
 * Returns device identifiers such as IMEI, Android ID, OAID and BdCuid. Each getter returns ""
 * until AllowPrivacyUtil.isPrivacyAllowed() is true. The OAID is loaded from CommonPref when this
 * object is initialised, kept in memory, and written back on change. The BdCuid is held only in
 * memory for the life of the process.
 */
package com.yy.mobile.util

import android.text.TextUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.inner.implementation.CommonFiller
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

/**
 * @description :
 * 获取设备标识工具类，主要包括IMEI、ANDROID ID、百度CUID、OAID等
 */
object IdentifyIdUtils {

    private const val LOG_TAG = "IdentifyIdUtils"

    /**
     * OAID Key
     */
    private const val OAID_KEY = "identify_id_oaid"
    /**
     * OAID, 用来持久存储本地OAID
     */
    private var oaid: String? = CommonPref.getInstance().getString(OAID_KEY, "")

    /**
     * BaiduCUID 当前进程存在
     */
    private var bdCuid = ""

    @JvmStatic
    fun getImei(): String {
        // The privacy check comes first, so the SDK is not called before consent.
        if (!AllowPrivacyUtil.isPrivacyAllowed()) {
            return ""
        }
        val imei = HiidoSDK.instance().getImei(BasicConfig.getInstance().getAppContext())
        if (TextUtils.isEmpty(imei)) {
            return ""
        }
        return imei
    }

    @JvmStatic
    fun getAndroidId(): String {
        if (!AllowPrivacyUtil.isPrivacyAllowed()) {
            return ""
        }
        val androidId = CommonFiller.getAndroidId(BasicConfig.getInstance().getAppContext())
        if (TextUtils.isEmpty(androidId)) {
            return ""
        }
        return androidId
    }

    /**
     * 获取OAID, 若OAID为空，返回空字符串
     *
     * @return 本地存储的OAID
     */
    @JvmStatic
    fun getOaid(): String {
        if (!AllowPrivacyUtil.isPrivacyAllowed()) {
            return ""
        }
        // Returns the stored OAID. This may be a value saved by setOaid in an earlier run.
        return oaid ?: ""
    }

    /**
     * 设置OAID并持久存储
     *
     * @param pOaid 当前OAID
     */
    @JvmStatic
    fun setOaid(pOaid: String) {
        // The setter does no privacy check. Empty values are ignored, and the pref is written only
        // when the value actually changes.
        if (!TextUtils.isEmpty(pOaid) && oaid != pOaid) {
            oaid = pOaid
            CommonPref.getInstance().putString(OAID_KEY, oaid)
        }
    }

    @JvmStatic
    fun setBdCuid(pBdCuid: String) {
        MLog.logInfo(LOG_TAG, "setBdCuid:$pBdCuid")
        // The value is logged even when empty, but only a non-empty value replaces the stored one.
        // The last non-empty value wins.
        if (!TextUtils.isEmpty(pBdCuid)) {
            bdCuid = pBdCuid
        }
    }

    @JvmStatic
    fun getBdCuid(): String {
        if (!AllowPrivacyUtil.isPrivacyAllowed()) {
            return ""
        }
        return bdCuid
    }

}
