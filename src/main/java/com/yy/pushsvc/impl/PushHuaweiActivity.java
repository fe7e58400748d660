/*
 * Invisible activity that turns a notification click into a dispatched click event. onCreate hands
 * the work to PushThreadPool. handleOnCreate first tries the data URI, which carries msgid, pushid
 * and a Base64 payload in its query, and falls back to the payload, msgid and pushid extras only
 * if that yields nothing. Both paths build a JSON object with msgid, pushid and payload for
 * dispatchParsedMessage. onResume finishes the activity, so it can close before the background
 * parsing ends.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHuaweiActivity extends Activity {
    private static final String TAG = "PushHuaweiActivity";

    private void dispatchParsedMessage(JSONObject ret) {
        if (ret == null) {
            return;
        }
        PushLog.log("PushHuaweiActivity dispathcer:" + ret);
        PushMsgDispatcher.getInstance().
                dispatcherNotification(PushHuaweiActivity.this.getBaseContext(), "ClickedNotificationMsgID", "HUAWEI", ret);
    }

    private void handleOnCreate() {
        try {
            PushLog.log("onCreate: PushHuaweiActivity startActivity: action:" + getIntent().getAction() + ",uri:" + getIntent().toUri(Intent.URI_INTENT_SCHEME));
            PushReporter.getInstance().init(getApplicationContext());
            // A true return means the URI path already dispatched, so the extras are ignored.
            if (parseIntent(getIntent())) {
                return;
            }
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.get("payload") != null) {
                String payload = bundle.getString("payload");

                String _msgid = bundle.getString("msgid");
                String _pushid = bundle.getString("pushid");
                JSONObject pushcontent = new JSONObject(payload);
                // The key "buttonindex" is renamed to "buttonIndex" with the same integer value.
                // -1 doubles as the absent marker, so a real value of -1 stays under the old key.
                int buttonIndex = pushcontent.optInt("buttonindex", -1);
                if (buttonIndex != -1) {
                    pushcontent.remove("buttonindex");
                    pushcontent.put("buttonIndex", buttonIndex);
                }
                JSONObject ret = new JSONObject();
                // Empty or missing ids become 0; non-numeric ones throw into the catch below, and
                // nothing is dispatched.
                ret.put("msgid", TextUtils.isEmpty(_msgid) ? 0L : Long.valueOf(_msgid));
                ret.put("pushid", TextUtils.isEmpty(_pushid) ? 0L : Long.valueOf(_pushid));
                // Here the payload is stored as a nested JSON object, while the URI path stores a
                // decoded string.
                ret.put("payload", pushcontent);

                dispatchParsedMessage(ret);
            }
        } catch (Throwable e) {
            PushLog.log("PushHuaweiActivity", ".onCreate, exception:" + StringUtil.exception2String(e));
        }
    }

    /**
     * Expects the query in the fixed order msgid, pushid, payload; e.g.
     * msgid=1&pushid=2&payload=abc is accepted, and any other order returns false.
     */
    private boolean parseIntent(Intent intent) {
        Uri mUri = intent.getData();
        if (mUri == null) {
            return false;
        }
        String query = mUri.getQuery();
        if (query != null && query.startsWith("msgid")) {
            long msgid = Long.parseLong(intent.getData().getQueryParameter("msgid"));
            // Each substring step drops everything up to the first '&', so the next startsWith
            // test looks at the following parameter.
            query = query.substring(query.indexOf("&") + 1);
            if (query.startsWith("pushid")) {
                long pushid = Long.parseLong(intent.getData().getQueryParameter("pushid"));
                query = query.substring(query.indexOf("&") + 1);
                if (query.startsWith("payload")) {
                    // The payload is everything after the first '=' in the remaining query, so any
                    // later '&' characters stay part of it.
                    String payload = query.substring(query.indexOf("=") + 1);
                    if (payload.equals(""))
                        return false;
                    try {
                        JSONObject reportJo = new JSONObject();
                        reportJo.put("msgid", msgid);
                        reportJo.put("payload", new String(Base64.decode(payload, Base64.DEFAULT)));
                        reportJo.put("pushid", pushid);
                        dispatchParsedMessage(reportJo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns true even if building the JSON failed, so once a URI payload is
                    // found the extras fallback is skipped.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        try {
            PushLog.log(TAG, ".finish! " + this);
        } catch (Throwable t) {
            Log.e(TAG, "finish: ", t);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        PushLog.log("onCreate: PushHuaweiActivity");
        // Parsing and dispatch run off the main thread, using the activity's contexts from the
        // pool thread.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleOnCreate();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.log(TAG, ".onDestroy");
    }

    /**
     * Finishes as soon as the activity resumes; the parsing on the pool does not hold it open.
     */
    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
