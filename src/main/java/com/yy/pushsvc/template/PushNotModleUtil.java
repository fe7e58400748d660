/*
 * Keeps notification template JSON for other parts of the app in a private SharedPreferences file,
 * keyed by template id, and fills it from a template service over HTTPS. A single shared instance
 * holds the first Context it was given and a test flag that picks the host and is passed to each
 * HTTP call. asyncInitModleJson and queryModleJson run on PushThreadPool; both end in
 * syncModleFromNet. Called with no id, that method stores every listed template not yet cached.
 * Called with an id, it downloads that template from its url and stores it. queryModleJson reads
 * the cache first and fetches only what is missing.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * other biz get template modle json,support net save
 */

class PushNotModleUtil {

    private static final String TAG = "PushNotModleUtil";
    private static final String urlPath = "/push/api/getAppTemplatesInfoForCDN";
    private static volatile PushNotModleUtil instance;
    private Context context;
    /**
     * Read once from CommonHelper in the constructor; it chooses the template host and is passed
     * to every PushHttpUtil call.
     */
    private boolean isTest;

    /**
     * Used only inside syncModleFromNet, where it is caught along with every other failure, so it
     * never reaches callers.
     */
    public static class SyncModelException extends Exception {
        public SyncModelException(String errmsg) {
            super(errmsg);
        }
    }

    private PushNotModleUtil(Context context) {
        this.context = context;
        this.isTest = CommonHelper.getTestFlag(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; only the Context from the
     * first call is kept, later arguments are ignored.
     */
    public static PushNotModleUtil getInstance(Context ctx) {
        if (instance == null) {
            synchronized (PushNotModleUtil.class) {
                if (instance == null) {
                    instance = new PushNotModleUtil(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * The preferences file is named after TAG, and its keys are template ids written as decimal
     * strings.
     */
    private SharedPreferences getSP() {
        return this.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Runs a full sync on the pool, saving every template in the list that has no cached content
     * yet; the returned string is dropped.
     */
    public void asyncInitModleJson() {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                syncModleFromNet(null);
            }
        });
    }

    /**
     * Returns null when nothing is cached for the key.
     */
    public String getFromData (String key) {
        SharedPreferences sp = getSP();
        return sp.getString (key, null);
    }

    public interface Callback {
        abstract void onResult(String modelJson, String largeModelJson);
    }

    /**
     * The callback runs on a pool thread, not the caller's, and is called once whether or not a
     * fetch was needed.
     */
    public void queryModleJson(final int modelId, final int largeModelId, final Callback cb)
    {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Ids become cache keys as decimal strings, so modelId 12 reads key "12".
                String retModleJson = getFromData(modelId + "");
                String retLargeModleJson = getFromData(largeModelId + "");

                PushLog.log(TAG, "queryModleJson:" + retModleJson + "/largeModleJson=" + retLargeModleJson);
                boolean bNeedNetReq = false;
                // A positive largeModelId means both templates are required, so either one missing
                // triggers a fetch; otherwise only the normal template decides.
                if (largeModelId > 0) {
                    if (TextUtils.isEmpty(retModleJson) || TextUtils.isEmpty(retLargeModleJson)) {
                        bNeedNetReq = true;
                    }
                } else if (TextUtils.isEmpty(retModleJson)) {
                    bNeedNetReq = true;
                }

                if (bNeedNetReq) {//local no ,check net
                    String syncJsonStr;
                    // Each missing id gets its own syncModleFromNet call, which repeats the whole
                    // list request; a failed fetch leaves null, and that null is passed to the
                    // callback.
                    if (TextUtils.isEmpty(retModleJson)) {
                        syncJsonStr = syncModleFromNet(Integer.toString(modelId));
                        retModleJson = syncJsonStr;
                    }

                    //check large template
                    if (TextUtils.isEmpty(retLargeModleJson)) {
                        syncJsonStr = syncModleFromNet(Integer.toString(largeModelId));
                        retLargeModleJson = syncJsonStr;
                    }

                    if (cb != null) {
                        cb.onResult(retModleJson, retLargeModleJson);
                    }
                }else {
                    if (cb != null) {
                        cb.onResult(retModleJson, retLargeModleJson);
                    }
                }
            }
        });
    }

    /**
     * Blocks on network I/O, so callers run it off the main thread. It returns the fetched
     * template content, the whole template array as a string when modelId is null or empty, or
     * null on any failure.
     */
    public String syncModleFromNet(String modelId) {
        // Maps the internal failure codes to the messages carried by SyncModelException, which end
        // up only in the log.
        final Map<Integer, String> ErrorMapString = new HashMap<Integer, String>() {{
            //default setting
            put(-1, "Net work disable!");
            put(-2, "Rsp is not 200!");
            put(-3, "RespseContent is invalide!");
            put(-4, "RespseContent code is not 0!");
            put(-5, "RespseContent data is null!");
            put(-6, "RespseContent templates is invalide!");
            put(-7, "Not found modleId:");
        }};

        try
        {

            if (!NetUtil.isNetworkAvailable(context)) {
                throw new SyncModelException(ErrorMapString.get(-1));
            }

            String host = PushHostCreator.getTemplateHost(context.getPackageName(), isTest);
            final PushHttpReq req = (new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, host, urlPath))
                    .addParams("appId", AppPackageUtil.getPushEfoxAppId(context))
                    .addParams("version", "1")
                    .addParams("sdkver", CommonHelper.getSdkVersion());

            PushLog.log(TAG, "syncModleFromNet >>>" + req);
            // First request: a GET for the app's list of templates, identified by appId, version
            // and sdkver.
            PushHttpResp mResult = PushHttpUtil.getUseSystem(isTest, req);
            PushLog.log(TAG, "syncModleFromNet <<<" + mResult);

            if (mResult.statusCode != HttpURLConnection.HTTP_OK)
            {
                throw new SyncModelException(ErrorMapString.get(-2));
            }

            String strResp = mResult.result;
            PushLog.log(TAG, "syncModleFromNet, mResult.content = " + strResp);

            if (strResp == null || strResp.isEmpty())
            {
                throw new SyncModelException(ErrorMapString.get(-3));
            }

            // The body must be JSON with a numeric "code" and a string "msg"; if either is missing
            // a JSONException is thrown and caught below, so the method returns null.
            JSONObject respJson  = new JSONObject(strResp);
            int errorCode   = respJson.getInt("code");
            String errorMsg = respJson.getString("msg");

            if (errorCode != 0)
            {
                throw new SyncModelException(ErrorMapString.get(-4));
            }

            JSONObject jsonQ = respJson.getJSONObject("data");
            if (jsonQ != null) {
                JSONArray mTemplates = jsonQ.getJSONArray("templates");  //"templateId" //"url"
                if (mTemplates != null && mTemplates.length() > 0) {
                    //found tmeplateId

                    if (StringUtil.isNullOrEmpty(modelId)) {

                        SharedPreferences sp = getSP();
                        for (int i = 0; i< mTemplates.length(); ++i) {
                            JSONObject item = mTemplates.optJSONObject(i);

                            String itemModelId = item.optString("templateId");
                            String itemContent = sp.getString(itemModelId, null);
                            // Existing cache entries are never overwritten here, so a template
                            // cached earlier keeps its old content.
                            if (!TextUtils.isEmpty(itemContent)) {
                                continue; //local is not null, cant update
                            }

                            PushLog.log(TAG, ".syncModleFromNet, localCache templateId = %s, will be save", itemModelId, itemContent);
                            itemContent = item.getString("content");
                            if (!TextUtils.isEmpty(itemContent)) {
                                sp.edit().putString(itemModelId, itemContent).apply();
                            }

                        }


                        // Returns the whole array, including entries that were skipped because
                        // they were already cached.
                        return mTemplates.toString();
                    }

                    for (int i = 0; i< mTemplates.length(); ++i) {
                        JSONObject item = mTemplates.getJSONObject(i);

                        String itemModelId = item.getString("templateId");
                        if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(itemModelId)) {
                            //id is empty, skip this item
                            continue;
                        }

                        // Second request: the matching entry's url is posted with an empty host
                        // and the url as the path, and the body becomes the template content.
                        if (modelId.equals(itemModelId)) { //found modelId
                            String urlToup = item.getString("url");

                            final PushHttpReq req2 = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, "", urlToup);
                            PushLog.log(TAG, "syncModleFromNet setp2 >>>" + req2);
                            PushHttpResp mResult2 = PushHttpUtil.post(isTest, req2);
                            PushLog.log(TAG, "syncModleFromNet setp2 <<<" + mResult2);
                            // Content is cached and returned only for a successful, non-empty
                            // response; otherwise the loop goes on to later entries.
                            if (mResult2.isSuccess && !TextUtils.isEmpty(mResult2.result)) {
                                getSP().edit().putString(itemModelId, mResult2.result).apply();
                                return mResult2.result;
                            }
                        }
                    }

                    //not found modelId
                    throw new SyncModelException(ErrorMapString.get(-7) + modelId);
                }

                throw new SyncModelException(ErrorMapString.get(-6));
            }

            throw new SyncModelException(ErrorMapString.get(-5));

        }
        catch (Throwable e)
        {
            PushLog.log(TAG, ".syncModleFromNet failed " + e.toString());
        }

        return null;
    }
}
