/*
 * Clickable span that routes a tap by the shape of its URL. A "channel:" URL opens the live
 * template page through ARouter with a bundle of channel ids, and an http or https URL opens in an
 * external viewer through a chooser started from the current foreground activity. Any other URL is
 * ignored. The context is held weakly, so a span kept in text does not keep an Activity alive, and
 * clicks after that context is gone do nothing.
 */
package com.yy.mobile.util.urlspan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.util.utils.StringUtils;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class YYUrlSpan extends ClickableSpan {

    private static final String TAG = "YYUrlSpan";

    public static final String CHANNEL_FROM_VALUE = "90001";
    public static final String TEMPLATE_PATH = "/Live/Template";
    public static final String KEY_MOBILE_QUERY = "channel_mobile_query";
    public static final int MOBILE_QUERY_VALUE = 1;
    public static final String KEY_CHANNEL_FROM = "channel_from";
    public static final String KEY_CHANNEL_SID = "channel_sid";
    public static final String KEY_CHANNEL_SSID = "channel_ssid";
    public static final String KEY_EXTEND_INFO = "channel_mobile_extend_info";

    private String url;
    private WeakReference<Context> contextRef;

    public YYUrlSpan(Context context, String url) {
        this.url = url;
        contextRef = new WeakReference<>(context);
    }

    /**
     * 打开网页
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(HttpsParser.upgradeToHttps(url)));
        // The URL goes through HttpsParser.upgradeToHttps first, and a chooser is shown on every
        // click.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Fills the keys read by the template route: a fixed query flag and source value, the two
     * channel ids, and an empty LinkedHashMap as extend info.
     */
    private Bundle buildTemplateBundle(long sid, long ssid) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MOBILE_QUERY, MOBILE_QUERY_VALUE);
        bundle.putString(KEY_CHANNEL_FROM, CHANNEL_FROM_VALUE);
        bundle.putLong(KEY_CHANNEL_SID, sid);
        bundle.putLong(KEY_CHANNEL_SSID, ssid);
        bundle.putSerializable(KEY_EXTEND_INFO, new LinkedHashMap<String, String>());
        return bundle;
    }

    @Override
    @SuppressLint("AwfulNavigation")
    public void onClick(View widget) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (url.startsWith("channel:")) {
            // Strips the 8-character "channel:" prefix; for example "channel:12345" gives "12345",
            // and then sid = ssid = 12345.
            String clientUrl = this.url.substring(8);

            long sid = 0;
            long ssid = 0;
            try {
                sid = StringUtils.parseLong(clientUrl);
                ssid = sid;
            } catch (Throwable ex) {
                MLog.logExceptionError(TAG, ex);
            }
            // The context is re-read because the weak reference can be cleared between the first
            // check and here.
            if (contextRef.get() != null) {
                ARouter.getInstance().navigation(contextRef.get(),
                        ARouter.getInstance().build(TEMPLATE_PATH)
                                .with(buildTemplateBundle(sid, ssid)), -1, null);
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // The web path starts the chooser from the current foreground activity, not from the
            // stored context.
            Activity currentActivity = YYActivityManager.INSTANCE.getCurrentActivity();
            if (currentActivity == null) {
                MLog.logDebugMessage(TAG, "currentActivity == null");
                return;
            }
            openUrl(currentActivity, url);
        }

    }
}
