/*
 * Builds one statistics record per call and hands it, with this instance's StatisOption, to the
 * shared HiidoSDK client. Each report method fills a fresh StatisContent under its own act name
 * (mbsdkrun, mbsdkevent, mbsdksuccess, mbsdkfailure) and sends it through reportStatisticContent.
 * Call init first so that records carry the caller's option rather than the empty default.
 */
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.obj.Property;

/**
 * A statistics API of its own app key beside the app's (made by HiidoSDK.createNewStatisApi): its
 * events go through the app's statistics client to the same collector, under this key.
 */
public class StatisAPI {
    /**
     * Empty until init replaces it, so records sent before init go out with this empty option.
     */
    private StatisOption option = new StatisOption();
    /**
     * Used by reportRun when its uid is 0; the other reports send the uid exactly as given.
     */
    private long currentUid;

    public void init(Context context, StatisOption option) {
        this.option = option;
    }

    public void setCurrentUid(long uid) {
        this.currentUid = uid;
    }

    public void reportRun(long uid) {
        StatisContent content = new StatisContent();
        // Example: after setCurrentUid(42), reportRun(0) sends uid 42, while reportRun(7) sends 7.
        content.put("uid", uid != 0 ? uid : currentUid);
        reportStatisticContent("mbsdkrun", content, true, true);
    }

    public void reportEvent(long uid, String eventId, String label, Property property) {
        StatisContent content = new StatisContent();
        content.put("uid", uid);
        content.put("eid", eventId);
        content.put("label", label);
        // Without a property the prop field is left out entirely; with one, it is the joined
        // "key=value;key=value" text.
        if (property != null) {
            content.put("prop", property.getConnectedPropertys());
        }
        reportStatisticContent("mbsdkevent", content, true, true);
    }

    public void reportSuccess(long uid, String actionId, String type, long duration, String moreInfo) {
        StatisContent content = new StatisContent();
        content.put("uid", uid);
        content.put("actionid", actionId);
        content.put("type", type);
        content.put("duration", duration);
        content.put("moreinfo", moreInfo);
        reportStatisticContent("mbsdksuccess", content, true, true);
    }

    public void reportFailure(long uid, String actionId, String type, String failCode, String failMsg, String moreInfo) {
        StatisContent content = new StatisContent();
        content.put("uid", uid);
        content.put("actionid", actionId);
        content.put("type", type);
        content.put("failcode", failCode);
        content.put("failmsg", failMsg);
        content.put("moreinfo", moreInfo);
        reportStatisticContent("mbsdkfailure", content, true, true);
    }

    public void reportStatisticContent(String act, StatisContent content, boolean isInterval, boolean isInsertHead) {
        // Sends with this instance's option, so the record goes under this API's key rather than
        // the app's.
        HiidoSDK.instance().reportStatisContent(act, content, option);
    }
}
