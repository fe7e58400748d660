package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the intent that a push notification's click opens: NotificationClickApi32, with the message
 * as the "skiplink" extra that it reads.
 */
public final class ClickIntentUtil {

    /**
     * Of all the arguments, only six are written into the JSON. A null pushId, channelType or
     * payload leaves its key out, because org.json's put removes a name whose value is null.
     */
    public static Intent getClickIntent(Context context, String payload, String className, String skipLink, String pushId,
                                        JSONObject report, String type, String largeType, int notificationId, long msgId,
                                        int transType, String serviceType, String channelType) throws JSONException {
        JSONObject link = new JSONObject();
        link.put("msgId", msgId);
        link.put("pushId", pushId);
        link.put("channelType", channelType);
        link.put("payload", payload);
        link.put("notificationId", notificationId);
        // The type argument is stored under the key "layout".
        link.put("layout", type);
        Intent intent = new Intent(context, NotificationClickApi32.class);
        // The JSON is turned into a String once, for example {"msgId":5,"pushId":"p1",...}, so
        // that it fits a String extra.
        intent.putExtra("skiplink", link.toString());
        // Required because the context may not be an Activity, and starting an activity from such
        // a context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
