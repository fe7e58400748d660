/*
 * Builds each statistics record as a URL-encoded GET query and sends it on a background executor.
 * Every report method ends in reportStatisContent, which prefixes act, appkey, ver, hdid and, if
 * needed, the listener's uid to the content's pairs. It records the report in reported, then
 * queues the query in pending or sends it, depending on enabled. initialize supplies the context,
 * StatisOption and listener those fields come from, and setOptions picks the server.
 */
package com.yy.hiidostatis.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.hiidostatis.defs.listener.ActAdditionListener;
import com.yy.hiidostatis.defs.obj.Property;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.yy.mobile.perf.taskexecutor.IYYTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The statistics client: records each event (an act with its content) and sends it, as the query of a GET, to
 * the collector at {@link Options#testServer} (or the default server) once the user has agreed.
 * Events reported before that wait in order and go out on {@link #setEnabled(boolean)}.
 */
public class HiidoSDK {
    public static final String DEFAULT_SERVER = "https://stats.example/c.gif";
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    /**
     * Every report as "act content", kept for getReported whether it was sent or not; entries are
     * only ever added.
     */
    private final List<String> reported = new ArrayList<>();
    /**
     * Queries built while sending is off, in report order; setEnabled(true) empties it.
     */
    private final List<String> pending = new ArrayList<>();
    private Options options = new Options();
    private StatisOption statisOption = new StatisOption();
    private OnStatisListener statisListener;
    private ActAdditionListener actAdditionListener;
    private Map<String, String> abtestParams = new HashMap<>();
    private Map<String, ? extends List<String>> thunderPipeline = new HashMap<>();
    private Context context;
    /**
     * False until setEnabled(true); read and written under this lock together with pending.
     */
    private boolean enabled;
    private boolean logEnabled;
    /**
     * Created on first use, only when ExecutorProvider has no executor, and then reused, so its
     * single thread sends queries in order.
     */
    private Executor fallbackExecutor;

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    /** Gives the hdid, a device id made once and kept in the SDK's preferences. */
    public interface HdidReceiver {
        void onHdidReceived(String hdid);
    }

    public static class Options {
        /** 0 sends to {@link #testServer}. */
        public int serverMode = 1;
        /**
         * Used only when serverMode is 0 and this is non-null; otherwise send uses DEFAULT_SERVER.
         */
        public String testServer;
        public boolean crashReport = true;
        public boolean debug;
        public boolean logEnabled;
        public boolean testMode;
        public boolean useOaid = true;
        public boolean useImei;
        public boolean noPhonePermission;
        public int reportInterval;
        public OaidController.OaidInitListener oaidInitListener;

        public Options setDebug(boolean debug) { this.debug = debug; return this; }
        public Options setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; return this; }
        public Options setTestMode(boolean testMode) { this.testMode = testMode; return this; }
        public Options setUseOaid(boolean useOaid) { this.useOaid = useOaid; return this; }
        public Options setUseImei(boolean useImei) { this.useImei = useImei; return this; }
        public Options setNoPhonePermission(boolean noPhonePermission) { this.noPhonePermission = noPhonePermission; return this; }
        public Options setReportInterval(int reportInterval) { this.reportInterval = reportInterval; return this; }
        /**
         * Stores the executor in ExecutorProvider rather than in this Options, so it applies
         * process-wide at once, even if these Options never reach setOptions.
         */
        public Options setExecutor(IYYTaskExecutor executor) { ExecutorProvider.setExecutor(executor); return this; }
        public Options setOaidInitListener(OaidController.OaidInitListener listener) { this.oaidInitListener = listener; return this; }
    }

    /**
     * send reads the options at each call, so queries sent after this use the new server choice.
     */
    public synchronized void setOptions(Options options) {
        this.options = options;
    }

    public synchronized Options config() {
        return options;
    }

    public void setActAdditionListener(ActAdditionListener listener) {
        this.actAdditionListener = listener;
    }

    public void setAbtestParams(Map<String, String> params) {
        // Copies the map, so later changes to the caller's map are not seen; a null map throws.
        this.abtestParams = new HashMap<>(params);
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setupThunderPipeline(Map<String, ? extends List<String>> filter) {
        this.thunderPipeline = filter;
    }

    public void initialize(Context context, StatisOption option, OnStatisListener listener) {
        // The application context is kept so no activity is held; the given context is used only
        // when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.statisOption = option;
        this.statisListener = listener;
        Options o = config();
        // OAID setup happens only if options with a listener were set before this call.
        if (o.oaidInitListener != null) {
            OaidController.INSTANCE.init(this.context, o.oaidInitListener);
        }
    }

    /** Reports the start of a session: the app launch. */
    public void startSession(Context context) {
        StatisContent content = new StatisContent();
        content.put("sessionid", UUID.randomUUID().toString());
        reportStatisContent("mbsdkdo", content);
    }

    public void reportAppRun() {
        reportStatisContent("mbsdkrun", new StatisContent());
    }

    /** Sending starts only once the user has agreed; what waits goes out then. */
    public void setEnabled(boolean enabled) {
        List<String> toSend;
        synchronized (this) {
            // Copy and clear happen under the lock that reportStatisContent also holds, so every
            // waiting query is sent exactly once. For example, three reports before consent leave
            // three queries here, and they are handed to the executor in that order.
            this.enabled = enabled;
            if (!enabled) {
                // Turning sending off leaves pending as it is, and later reports queue again.
                return;
            }
            toSend = new ArrayList<>(pending);
            pending.clear();
        }
        for (String query : toSend) {
            send(query);
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public String getHdid(Context context) {
        Context ctx = context != null ? context : this.context;
        if (ctx == null) {
            return "";
        }
        SharedPreferences sp = ctx.getSharedPreferences("hiido_statis", Context.MODE_PRIVATE);
        // The class lock keeps two callers from making and storing different ids; once stored, the
        // same hdid is returned from then on. apply writes in the background, but later reads of
        // these preferences already see the value.
        synchronized (HiidoSDK.class) {
            String hdid = sp.getString("hdid", null);
            if (hdid == null) {
                // Gives 32 hex characters: a random UUID with its four hyphens removed.
                hdid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("hdid", hdid).apply();
            }
            return hdid;
        }
    }

    public void getHdid(Context context, HdidReceiver receiver) {
        receiver.onHdidReceived(getHdid(context));
    }

    public void getHdidAsync(final Context context, final HdidReceiver receiver) {
        // The receiver is called on the executor's thread, not the caller's.
        executor().execute(() -> receiver.onHdidReceived(getHdid(context)));
    }

    /**
     * The device IMEI when the options allow it (useImei, phone permission granted), else "".
     * Android 10 and later give it to no ordinary app: then it is "" too.
     */
    public String getImei(Context context) {
        Options options = config();
        Context ctx = context != null ? context : this.context;
        // These are checked before the telephony service is touched, so with useImei off or
        // noPhonePermission set, no phone API is called.
        if (ctx == null || !options.useImei || options.noPhonePermission) {
            return "";
        }
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /** Records that a user signed in. */
    public void reportLogin(long uid) {
        StatisContent content = new StatisContent();
        content.put("uid", uid);
        reportStatisContent("mbsdklogin", content);
    }

    public String getChannel(Context context) {
        // The context argument is not read; the channel is the from value of the StatisOption
        // given to initialize.
        return statisOption.getFrom();
    }

    public void reportEvent(long uid, String eventId, String label, Property property) {
        StatisContent content = new StatisContent();
        content.put("uid", uid);
        content.put("eid", eventId);
        content.put("label", label);
        if (property != null) {
            content.put("prop", property.getConnectedPropertys());
        }
        reportStatisContent("mbsdkevent", content);
    }

    public void reportEvent(long uid, String eventId, String label) {
        reportEvent(uid, eventId, label, null);
    }

    public void reportReturnCode(int sid, String uri, long timeConsumption, String code, Map<String, String> extra) {
        StatisContent content = new StatisContent();
        content.put("sid", sid);
        content.put("uri", uri);
        content.put("tmcost", timeConsumption);
        content.put("code", code);
        if (extra != null) {
            // The copy is flattened with HashMap.toString, e.g. one entry a→1 gives "{a=1}"; with
            // several entries the order is not fixed.
            content.put("moreinfo", new HashMap<>(extra).toString());
        }
        reportStatisContent("mbsdkreturncode", content);
    }

    public void reportStatisContent(String act, StatisContent content) {
        reportStatisContent(act, content, statisOption);
    }

    /** Reports under the identity of another app key, as a second statistics API does. */
    public void reportStatisContent(String act, StatisContent content, StatisOption so) {
        // Worked example: act "mbsdklogin", appkey "k", no ver, a context, content uid 42 gives
        // act=mbsdklogin&appkey=k&hdid=<id>&uid=42. Because the content has a uid, the listener's
        // uid is skipped.
        StringBuilder query = new StringBuilder("act=").append(encode(act));
        Context ctx = context;
        if (so.getAppkey() != null) {
            query.append("&appkey=").append(encode(so.getAppkey()));
        }
        if (so.getVer() != null) {
            query.append("&ver=").append(encode(so.getVer()));
        }
        if (ctx != null) {
            query.append("&hdid=").append(encode(getHdid(ctx)));
        }
        // The listener's uid is a long, so it is appended without encoding; it is added only when
        // the content has no uid.
        if (statisListener != null && content.get("uid") == null) {
            query.append("&uid=").append(statisListener.getCurrentUid());
        }
        for (Map.Entry<String, String> e : content.entries()) {
            query.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String queryString = query.toString();
        // The record and the send-or-queue choice share setEnabled's lock, so a query cannot be
        // added to pending after a flush has copied it and then be left waiting.
        synchronized (this) {
            reported.add(act + " " + content);
            if (!enabled) {
                pending.add(queryString);
                return;
            }
        }
        // Sent outside the lock, because send only hands the work to the executor.
        send(queryString);
    }

    /** A second statistics API, for an SDK that reports under its own app key. */
    public StatisAPI createNewStatisApi() {
        return new StatisAPI();
    }

    public synchronized List<String> getReported() {
        // A copy, so callers can iterate while reports keep arriving.
        return new ArrayList<>(reported);
    }

    private void send(final String query) {
        Options o = config();
        // The server is chosen when send is called, not when the query was built, so a queued
        // query goes to the server set at flush time.
        final String server = o.serverMode == 0 && o.testServer != null ? o.testServer : DEFAULT_SERVER;
        executor().execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(server + "?" + query).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // getResponseCode is what makes the request. The body is not read, and a failure,
                // including a 10-second connect or read timeout, is dropped and logged only when
                // logEnabled is set.
                conn.getResponseCode();
            } catch (Exception e) {
                if (logEnabled) {
                    android.util.Log.w("HiidoSDK", "send failed: " + e);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private synchronized Executor executor() {
        final IYYTaskExecutor shared = ExecutorProvider.getExecutor();
        if (shared != null) {
            // The shared executor is wrapped fresh on each call and given 0 as its second
            // argument; its thread use is up to that executor.
            return runnable -> shared.execute(runnable, 0);
        }
        if (fallbackExecutor == null) {
            fallbackExecutor = Executors.newSingleThreadExecutor();
        }
        return fallbackExecutor;
    }

    private static String encode(String value) {
        try {
            // null is encoded as an empty string; the catch is not reached in practice, because
            // every Java platform supports UTF-8.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
