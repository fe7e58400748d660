/*
 * Sends HiidoSDK analytics events for three named page types and for the case where scan login is
 * not supported. The page type string selects the event id from a fixed map. The not-supported
 * report also stores login type 2, which DualAppLoginManagerImpl.isLoggedIn later reads as false.
 */
package com.yy.dual.utils

import com.valvatec.camera.DualAppUsageReporter
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

object WechatPageExposeReporter {
    private const val logTag = "WechatPageExposeReporter"
    
    const val pageTypeOne = "登陆页"
    const val pageTypeTwo = "微信聊天列表首页"
    const val pageTypeThree = "视频通话页"
    
    private const val loginPageId = "60140002"
    private const val chatListPageId = "60140003"
    private const val videoCallPageId = "60140005"
    
    private val pageTypeToId = mapOf(
        pageTypeOne to loginPageId,
        pageTypeTwo to chatListPageId,
        pageTypeThree to videoCallPageId
    )
    
    @JvmStatic
    fun reportPageExposure(pageType: String, pageName: String?) {
        // Page types other than the three constants are dropped silently, without any log.
        val pageId = pageTypeToId[pageType] ?: return
        
        val property = Property()
        // The page_id property carries a session id from DualAppUsageReporter, while the mapped
        // page id is passed as the event id argument.
        property.putString("page_id", DualAppUsageReporter.getDualAppSessionId("com.tencent.mm", "微信页面曝光上报"))
        property.putString("page_name", pageName)

        MLog.logInfo(logTag, "开始上报微信页面曝光====> $pageType. prop: ${property.connectedPropertys}")
        
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            pageId,
            "n2212",
            property
        )
    }

    @JvmStatic
    fun reportNotSupportScan() {
        MLog.logInfo(logTag, "notSupportScanReport")

        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60140671",
            "n2212",
        )
        
        // Uses the same key that DualAppLoginManagerImpl reads.
        CommonPref.getInstance().putAndRegisterClear("LOGIN_TYPE_SP_KEY", 2, "LOGIN_TYPE_SP_KEY")
    }
}
