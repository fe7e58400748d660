/*
 * Turns a login-step timing record into a Hiido statistics event. The step name in the first array
 * slot picks a numeric report id, and only recognised step names produce a report. Each report
 * bundles the result code from the auth type and the response time from the second slot. It also
 * carries app, device, user and locale fields gathered from Global, AUtils, YYAuthSDK and
 * HiidoSDK.
 */
package com.yy.torlenor.hiido;

import android.os.Build;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.utils.AppInfoUtils;
import com.yy.torlenor.utils.Global;

public
class HiidoManager {

    /**
     * mInfoArr must hold at least two entries, and the first must be non-null. A shorter array or
     * a null step name throws before anything is reported.
     */
    public static void reportLoginEvent(IAuthLoginCommonCallback.AuthType authType,
            String[] mInfoArr) {
        String resCode = authType.getResCode();
        String rspTime = mInfoArr[1];
        String reportId = "";
        switch (mInfoArr[0]) {
            case "antiGetSdkCodeReq":
                reportId = "1";
                break;
            case "runCode":
                reportId = "2";
                break;
            case "creditLogin":
                reportId = "3";
                break;
            case "udbCreditLogin":
                reportId = "4";
                break;
            case "hydraAPLogin":
                reportId = "5";
                break;
            case "requestLoginLastInfo":
                reportId = "6";
                break;
            case "downloadLoginLastInfoH5":
                reportId = "7";
                break;
            case "decompressH5ZipFile":
                reportId = "8";
                break;
            default:
                break;
        }

        // An unlisted step name leaves reportId empty, and the method returns without reporting.
        // For example, {"runCode", "120"} yields reportid "2" and rsptime "120".
        if (!reportId.isEmpty()) {
            StatisContent content = new StatisContent();
            content.put("appver", AUtils.getAppVersion(Global.getContext()));
            content.put("sdkver", "2.2.84-miaoyan-k16");
            content.put("appid", Global.getAppId());
            content.put("sys", "2");
            content.put("reportid", reportId);
            content.put("logtime", System.currentTimeMillis());
            content.put("rsptime", rspTime);
            content.put("rescode", resCode);
            content.put("uid", YYAuthSDK.INSTANCE.getUid());
            content.put("deviceid", AUtils.getDeviceId(Global.getContext()));
            content.put("hdid", HiidoSDK.instance().getHdid(Global.getContext()));
            content.put("osver", AppInfoUtils.getOSVer());
            content.put("region", Global.getRegion());
            content.put("lang", Global.getLang());
            content.put("model", Build.MODEL);
            HiidoSDK.instance().reportStatisContent("udbappsdklog", content);
        }
    }
}
