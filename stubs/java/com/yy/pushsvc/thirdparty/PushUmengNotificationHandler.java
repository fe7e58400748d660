// Stand-in for the Umeng push channel's message handler (an outside push service that cannot be had here): a custom
// message that the channel stand-in (com.yy.pushsvc.RegisterUpush) receives goes to the push SDK's dispatcher as the
// Umeng channel's pass-through message, as the vendor channels' handlers hand theirs (transType 2).
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushUmengNotificationHandler {

    public static void register(Context context) {
    }

    public static void dealWithCustomMessage(Context context, JSONObject message) throws JSONException {
        JSONObject custom = message.getJSONObject("body").getJSONObject("custom");
        PushMsgDispatcher.getInstance().dispactherMsg(context, ThirdPartyPushType.PUSH_TYPE_UMENG, custom.put("transType", 2));
    }
}
