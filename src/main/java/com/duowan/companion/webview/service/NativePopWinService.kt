/*
 * Handles the "/Native/PopWin" route. It reads five query parameters from the URI, posts them as
 * an OnInviteInfoEvent on the default RxBus, and leaves it to subscribers to show the invitation.
 * init does nothing.
 */
package com.duowan.companion.webview.service

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.webview.OnInviteInfoEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog

@Route(path = "/Native/PopWin", name = "InvitationPop")
@RouteDoc(desc = "跳转邀请半窗页面", eg = "examplegcmobile://Native/PopWin?shareUid={xxxx}&gid={xxxx}&cid={xxxx}&topSid={xxxx}&ssid={xxxx}", minVer  = "1.0.0")
class NativePopWinService : BusinessService {

    private val logTag = "NativePopWinService"
    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        // A null URI returns silently. A parameter that is missing from the URI comes back as null
        // and is passed on to the event as null.
        if (uri == null) {
            return
        }
        // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs. That error
        // and any error from posting are caught and logged at info level, never rethrown.
        try {
            val shareUid = uri.getQueryParameter("shareUid") //分享人的 uid
            val gid = uri.getQueryParameter("gid") //游戏id
            val cid = uri.getQueryParameter("cid") // 频道Id
            val topSid = uri.getQueryParameter("topSid") //频道所在的top sid
            val ssid = uri.getQueryParameter("ssid") //频道所在的频道sid

            RxBus.getDefault().post(OnInviteInfoEvent(shareUid, gid, cid, topSid, ssid))
            MLog.logInfo(logTag, "shareUid= $shareUid, gid= $gid, cid= $cid, topSid= $topSid, ssid = $ssid")
        } catch (e: Exception) {
            MLog.logInfo(logTag, "解析错误：$e")
        }
    }
}
