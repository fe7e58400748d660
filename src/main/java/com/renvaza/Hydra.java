package com.renvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.renvaza._internal.DispatchQueue;
import com.renvaza._internal.GSLBProxy;
import com.renvaza._internal.HydraDelegateHolders;
import com.renvaza._internal.HydraJNIProxy;
import com.renvaza._internal.HydraListenerHolders;
import com.renvaza._internal.LoadLibraryUtils;
import com.renvaza._internal.NetworkProxy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hydra class is the entrance point of the HydraSDK.
 */
public class Hydra {
    /**
     * TAG of log
     */
    private static final String TAG = "Hydra";
    /**
     * LBS server IP, set by setLBSServerIP
     */
    public static String lbsServerIP = null;
    private static NetState mNetState = new NetState();
    private static Logger _ProxyLogger = null;
    private static Hydra hydra = new Hydra();

    /**
     * whether it is the first time time initSvc()
     */
    private static boolean firstInit = true;

    /**
     * singleton pattern
     */
    private Hydra() {
    }

    private static BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Assumes every delivered intent carries an action. The native side is told the old
            // and new state before the stored state is replaced. Reversing these two steps would
            // hand it the new state twice.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetState newState = getNetType(context);
                HydraJNIProxy.changeNetworkState(getNetState(), newState);
                setNetState(newState);
            }
        }
    };

    private static BroadcastReceiver mCellularSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action name is built per app, e.g. "com.example_cellularChannelStatus", so only
            // broadcasts built from this app's package name are handled.
            if (action.equals(context.getPackageName() + "_cellularChannelStatus")) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    boolean cellularSwitch = bundle.getBoolean("cellularSwitch");
                    Hydra.proxyLog(Log.WARN, "cellularSwitch: " + cellularSwitch);
                    // Enabling closes and then reopens the mobile network, so any earlier cellular
                    // handle is dropped first. Disabling only closes it. In both cases the native
                    // layer learns the flag afterwards.
                    if (cellularSwitch) {
                        Hydra.proxyLog(Log.WARN, "cellular networkId: " + bundle.getLong("networkId"));
                        NetworkProxy.closeMobileNetwork();
                        NetworkProxy.openMobileNetwork();
                    } else {
                        NetworkProxy.closeMobileNetwork();
                    }
                    HydraJNIProxy.jniSwitchCellularNetwork(cellularSwitch);
                }

            }
        }
    };

    /**
     * get current state of network connection
     *
     * @param context Context
     * @return NetState
     */
    public static NetState getNetType(Context context) {
        // The status stays STATE_UNKNOWN when no ConnectivityManager is available. Any available
        // non-WiFi network, not only cellular, is reported as STATE_MOBILE.
        NetState state = new NetState();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state.status = NetState.STATE_WIFI;
                } else {
                    /*
                     * mobile
                     */
                    state.status = NetState.STATE_MOBILE;
                }
            } else {
                state.status = NetState.STATE_DISCONNECT;
            }
        }
        return state;
    }

    /**
     * get global state of network connection
     *
     * @return NetState
     */
    public static NetState getNetState() {

        return mNetState;
    }

    /**
     * set global state of network connection
     *
     * @param state NetState instance
     */
    public static void setNetState(NetState state) {
        mNetState = state;
    }

    /**
     * get singleton instance of Hydra class
     *
     * @return hydra instance
     */
    public static Hydra hydra() {
        return hydra;
    }

    /**
     * register a receiver for network change broadcasts, making the SDK aware of user network switch
     *
     * @param context Context
     */
    private static void registerBroadcastReceiver(Context context) {
        if (null != context) {
            // The current state is captured before registering, so the first connectivity
            // broadcast is compared against a real value rather than STATE_UNKNOWN.
            mNetState = getNetType(context);
            NetworkProxy.init(context);
            final IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mNetReceiver, netFilter);
            final IntentFilter cellularFilter = new IntentFilter();
            cellularFilter.addAction(context.getPackageName() + "_cellularChannelStatus");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mCellularSwitchReceiver, cellularFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mCellularSwitchReceiver, cellularFilter);
            }

        }
    }

    /**
     * unregister the network change receiver
     *
     * @param context Context
     */
    private static void unregisterBroadcastReceiver(Context context) {
        if (null != context) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered. It is swallowed so deInit also works without a prior init.
                context.unregisterReceiver(mNetReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
            try {
                context.unregisterReceiver(mCellularSwitchReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
    }

    /**
     * get ID of user
     * @return user ID
     */
    public static long getUserId() {
        return HydraJNIProxy.getUserId();
    }

    /**
     * get instance ID
     * @return instance ID
     */
    public static long getInstanceId() {
        return HydraJNIProxy.getInstanceId();
    }

    /**
     * get current RTT
     * @return RTT
     */
    public static int getCurrentRTT() {
        return HydraJNIProxy.jniGetCurrentRTT();
    }

    /**
     * Add a delegate
     *
     * @param delegate delegate
     */
    public static void addDelegate(@NonNull Delegate delegate) {
        HydraDelegateHolders.getInstance().addDelegate(delegate);
    }

    /**
     * Remove a delegate
     *
     * @param delegate delegate
     */
    public static void removeDelegate(@NonNull Delegate delegate) {
        HydraDelegateHolders.getInstance().removeDelegate(delegate);
    }

    /**
     * Add a listener of received messages
     *
     * @param listener listener
     */
    public static void addListener(@NonNull Listener listener) {
        HydraListenerHolders.getInstance().addListener(listener);
    }

    /**
     * Remove a listener of received messages
     *
     * @param listener listener
     */
    public static void removeListener(@NonNull Listener listener) {
        HydraListenerHolders.getInstance().removeListener(listener);
    }

    /**
     * The entrance to the SDK. Insert an observer to listen for user network switch broadcasts.
     *
     * @param context           app context
     * @param appId             appId
     * @param appSecret         appSecret
     * @param extendParam       extend param
     * @return -1 on invalid appFaction or failure, 1 if already initialized, otherwise the native result
     */
    public static int initSvc(Context context, String appId, String appSecret, @NonNull SvcInitExtendParam extendParam) {
        // appFaction must be positive. It is checked before firstInit is touched, so a rejected
        // call does not use up the one-time initialization.
        if (extendParam.appFaction <= 0) {
            Log.e(TAG, "initSvc failed, appFaction is error: " + extendParam.appFaction);
            return -1;
        }
        int ret = -1;
        try {
            // firstInit is cleared before any native step runs. If a later step throws, the error
            // is logged and -1 is returned, and every later call returns 1 without retrying. This
            // flag is shared with initSvcWithTest.
            if (firstInit) {
                firstInit = false;
                GSLBProxy.init(context, extendParam.gslbAppId, extendParam.deviceId);
                HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
                // The QUIC transport is set up only for QUIC_ONLY and TCP_QUIC. Null quicOpt and
                // quicFlags are passed as empty strings.
                if (extendParam.linkMode != LinkMode.TCP_ONLY && extendParam.linkMode != LinkMode.TCP_ONLY_2) {
                    String quicOpt = extendParam.quicOpt != null ? extendParam.quicOpt : "";
                    String quicFlag = extendParam.quicFlags != null ? extendParam.quicFlags : "";
                    HydraJNIProxy.initCronetTrans(-1, context.getCacheDir().getAbsolutePath(), extendParam.minRtoMs,
                            extendParam.cstreamCount, quicFlag, quicOpt);
                }
                String deviceId = extendParam.deviceId == null ? "" : extendParam.deviceId;
                // linkMode crosses to native as its ordinal, so the LinkMode declaration order is
                // part of the native contract.
                ret = HydraJNIProxy.jniInitSvc(appId, appSecret, extendParam.appFaction, extendParam.appKey, extendParam.terminalType,
                        extendParam.useIPv6Preference, extendParam.bdCUid, extendParam.clientType, extendParam.linkMode.ordinal(),
                        extendParam.useQuicZeroRtt, deviceId, extendParam.quicLink, extendParam.filtIp, extendParam.quicDelay,
                        extendParam.enableDualCard, extendParam.isOverseas);
                // The listener is attached and the network receiver registered only after native
                // init has returned.
                HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
                registerBroadcastReceiver(context);
            } else {
                Log.e(TAG, "initSvc is called, don not recall init");
                ret = 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "initSvc Exception: " + e.getMessage());
        } catch (UnsatisfiedLinkError error) {
            Log.e(TAG, "initSvc error: " + error.getMessage());
        }
        return ret;
    }

    /**
     * Same sequence as initSvc, but it also passes the LBS and AP addresses and ports from
     * extendParam. It has no try/catch, so native exceptions and UnsatisfiedLinkError reach the
     * caller. It shares firstInit with initSvc, so only the first of the two calls initializes.
     */
    public static int initSvcWithTest(Context context, String appId, String appSecret, @NonNull SvcInitExtendParam extendParam) {
        if (extendParam.appFaction <= 0) {
            Log.e(TAG, "initSvc failed, appFaction is error: " + extendParam.appFaction);
            return -1;
        }
        if (firstInit) {
            firstInit = false;
            GSLBProxy.init(context, extendParam.gslbAppId, extendParam.deviceId);
            HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
            if (extendParam.linkMode != LinkMode.TCP_ONLY && extendParam.linkMode != LinkMode.TCP_ONLY_2) {
                String quicOpt = extendParam.quicOpt != null ? extendParam.quicOpt : "";
                String quicFlag = extendParam.quicFlags != null ? extendParam.quicFlags : "";
                HydraJNIProxy.initCronetTrans(-1, context.getCacheDir().getAbsolutePath(), extendParam.minRtoMs,
                        extendParam.cstreamCount, quicFlag, quicOpt);
            }
            String deviceId = extendParam.deviceId == null ? "" : extendParam.deviceId;
            int ret = HydraJNIProxy.jniInitSvcTest(appId, appSecret, extendParam.appFaction, extendParam.appKey, extendParam.terminalType,
                    extendParam.useIPv6Preference, extendParam.bdCUid, extendParam.lbsIp, extendParam.lbsPort, extendParam.apIp, extendParam.apPort,
                    extendParam.clientType, extendParam.linkMode.ordinal(), extendParam.useQuicZeroRtt, deviceId, extendParam.quicLink, extendParam.filtIp,
                    extendParam.quicDelay, extendParam.enableDualCard, extendParam.isOverseas);
            HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
            registerBroadcastReceiver(context);
            return ret;
        } else {
            Log.e(TAG, "initSvcWithTest is called, don not recall init");
            return 1;
        }
    }

    /**
     * Load hydra library.
     *
     * @param context app context
     */
    public synchronized static void loadLib(Context context) {
        // A load failure is only logged. Later native calls then fail with UnsatisfiedLinkError,
        // which initSvc and setLogger catch and the others do not.
        if (!LoadLibraryUtils.loadLibrary(context, "hydra")) {
            Log.e(TAG, "load hydra failed");
        }
    }

    /**
     * login(asynchronous)
     *
     * @param uid         user id
     * @param token       user token
     * @param completion  success or failed callback
     */
    public static void login(final long uid, @NonNull final Token token, Completion completion) {
        // The token is validated on the calling thread. An empty or null token makes
        // completion.onFailed run synchronously with code 400, so completion must not be null.
        // Otherwise the completion is invoked later, from the native login started on the work
        // queue.
        if (token == null || token.getToken() == null || token.getToken().length == 0) {
            completion.onFailed(new Code(400, "Token could not be empty"));
            return;
        }
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                HydraJNIProxy.jniLogin(uid, token, new HydraJNIProxy.CompletionProxy(completion));
            }
        });
    }

    /**
     * logout user(asynchronous).
     */
    public static void logout() {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                HydraJNIProxy.jniLogout();
            }
        });
    }

    /**
     * get state of user, refer to State enum.
     *
     * @return state
     */
    public static State getState() {
        // The native value is used as an index into State, so the State declaration order must
        // match the native numbering. An out-of-range value throws ArrayIndexOutOfBoundsException.
        return State.values() [HydraJNIProxy.getState()];
    }

    /**
     * Deinitialize hydra library and remove the network change listener.
     *
     * @param context app context
     */
    public static int deInit(Context context) {
        // The receiver is removed before native deinit so no network change reaches a torn-down
        // native layer. firstInit is not reset, so initSvc after deInit returns 1.
        unregisterBroadcastReceiver(context);
        return HydraJNIProxy.jniDeinit();
    }

    public static String getCurrentConnectedIp() {
        return HydraJNIProxy.jniGetCurrentConnectedIp();
    }

    /**
     * Create trace ID
     *
     * @param strPrefix prefix of trace ID
     * @return trace ID
     */
    public static String makeTraceId(@NonNull String strPrefix) {
        return HydraJNIProxy.jniMakeTraceId(strPrefix);
    }

    /**
     * send customized data to the server directly. Hydra.login to the application layer protocol before using this API.
     * If the request has an empty traceId, one is generated within the SDK.
     * Calling thread not blocked.
     * @param svcDataReq request holding svc type, trace id, region, sid and body data
     */
    public static void sendSvcData(final SvcDataReq svcDataReq) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // Runs on the work queue, so a null mTraceId, mRegion or mData fails there rather
                // than in the caller. Sid is sent as decimal text, e.g. 7 becomes "7".
                HashMap<String, String> headers = new HashMap<>();
                Data body = new Data(svcDataReq.mData);
                // An empty trace id gets a generated one with the "Svc_" prefix.
                if (svcDataReq.mTraceId.length() > 0) {
                    headers.put("TraceId", svcDataReq.mTraceId);
                } else {
                    headers.put("TraceId", makeTraceId("Svc_"));
                }
                headers.put("Region", svcDataReq.mRegion);
                headers.put("Sid", String.valueOf(svcDataReq.mSid));

                Message msg = new Message(headers, body);
                HydraJNIProxy.jniSendSvcData(svcDataReq.mSvcType, msg);

            }
        });
    }

    /**
     * set biz data that require used by the application layer.
     * @param data biz data
     */
    public static void setBizData(final Map<String, String> data) {
        // A null or empty map is ignored. The same map reference is read later on the work queue,
        // so changes made before that run are what gets sent.
        if (data != null && !data.isEmpty()) {
            DispatchQueue.work.async(new Runnable() {
                @Override
                public void run() {
                    HydraJNIProxy.jniSetBizData(data);
                }
            });
        }
    }

    /**
     * subscribe digital group or digital group and app id for default group type
     * @param groups subscribed digit group and app id
     */
    public static void subscribe(List<DigitGroupAndAppIds> groups) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // true selects the default group type and false the custom one. The same flag is
                // used for unsubscribe.
                HydraJNIProxy.jniSubscribeDGroupsAndAppIds(groups, true);
            }
        });
    }

    /**
     * subscribe digital group or digital and app id for custom group type
     * @param groups subscribed digit group and app id
     */
    public static void subscribeCustom(List<DigitGroupAndAppIds> groups) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                HydraJNIProxy.jniSubscribeDGroupsAndAppIds(groups, false);
            }
        });
    }

    /**
     * unsubscribe digit group or digit group and app id for default group type
     * @param groups subscribed digit group and app id
     */
    public static void unsubscribe(List<DigitGroupAndAppIds> groups) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                HydraJNIProxy.jniUnsubscribeDGroupsAndAppIds(groups, true);
            }
        });
    }

    /**
     * unsubscribe digit group or digit group and app id for custom group type
     * @param groups subscribed digit group and app id
     */
    public static void unsubscribeCustom(List<DigitGroupAndAppIds> groups) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                HydraJNIProxy.jniUnsubscribeDGroupsAndAppIds(groups, false);
            }
        });
    }

    /**
     * set hydra sdk log Listener
     * @param logger Listener
     */
    public synchronized static void setLogger(Logger logger) {
        // The logger is stored before the native call, so proxyLog keeps using it even when the
        // native setLogger fails.
        _ProxyLogger = logger;
        try {
            HydraJNIProxy.setLogger(logger);
        } catch (Exception e) {
            Log.e(TAG, "setLogger exception: " + e.getMessage());
        } catch (UnsatisfiedLinkError error) {
            Log.e(TAG, "setLogger error: " + error.getMessage());
        }
    }

    /**
     * set LBS server IP
     * @param lbsServerIP LBS server IP
     */
    public static void setLBSServerIP(String lbsServerIP) {
        Hydra.lbsServerIP = lbsServerIP;
    }

    /**
     * proxy log
     * @param level log level
     * @param log   log
     */
    public synchronized static void proxyLog(int level, String log) {
        // Synchronized with setLogger, so a logger swap never races a log call. Without a logger,
        // messages are dropped.
        if (null != _ProxyLogger) {
            _ProxyLogger.log(level, log);
        }

    }

    /**
     * Instance method, reached through hydra().
     */
    public void shutDownCronetTrans(long instanceId){
        HydraJNIProxy.destoryCronetTrans(instanceId);
    }

    @Deprecated
    public int initCronetTrans(long instanceId, String cachePath) {
        return -1;
    }

    /**
     * NetState is used to describe the current state of network connection，
     * status type description：
     * STATE_UNKNOWN：unknown，the value is 0。
     * STATE_DISCONNECT：disconnected，the value is 1。
     * STATE_WIFI：wifi network，the value is 2。
     * STATE_MOBILE：mobile network，the value is 3。
     */
    public static class NetState {
        /**
         * getNetType only ever produces STATE_UNKNOWN, STATE_DISCONNECT, STATE_WIFI or
         * STATE_MOBILE.
         */
        public static final int STATE_UNKNOWN = 0;

        public static final int STATE_DISCONNECT = 1;
        public static final int STATE_WIFI = 2;

        public static final int STATE_MOBILE = 3;
        public static final int STATE_2G = 4;
        public static final int STATE_3G = 5;
        public static final int STATE_4G = 6;
        public static final int STATE_5G = 7;

        public int status = STATE_UNKNOWN;

        public NetState() {
        }
        public NetState(int state) {
            this.status = state;
        }
    }

    /**
     * Delegate receiving connection and user state callbacks.
     */
    public interface Delegate {
        /**
         * Callback when a user state changed.
         *
         * @param oldState old user state
         * @param newState new user state
         */
        void onStateChanged(State oldState, State newState);

        /**
         * Callback when the timestamp obtained from the server.
         *
         * @param timestamp timestamp
         */
        void onSyncServerTimestamp(long timestamp);

        /**
         * onKickoff(),Callback when user is kicked off.
         *
         * @param code offline reason code
         * @param desc offline reason description
         */
        void onKickoff(int code, String desc);

        /**
         * Callback when the connection state changed.
         * @param state new connection state
         */
        void onConnectionChanged(ConnectionState state);

        /**
         * onReAuth(),Callback when the authentication needs to be updated.
         */
        void onReAuth();
    }

    /**
     * onFailed can run on the caller's thread, from login's token check, as well as from native
     * code.
     */
    public interface Completion {
        /**
         * onSuccess,Callback when the operation is successful.
         */
        void onSuccess();

        /**
         * onFailure,Callback when the operation fails, and a description of the failure cause is given.
         *
         * @param code reason
         */
        void onFailed(Code code);
    }

    /**
     * connection state
     */
    public enum ConnectionState {
        Disconnected,
        Connecting,
        Connected
    }

    /**
     * State of user in HydraSDK.
     */
    public enum State {
        /**
         * The SDK is not available.
         */
        Unavailable,

        /**
         * The SDK is connecting to the network.
         */
        Connecting,

        /**
         * The SDK is connected but the user is not logged in.
         */
        Anonymous,

        /**
         * The SDK is logging in.
         */
        LoggingIn,

        /**
         * The user has logged in.
         */
        LoggedIn
    }

    public interface Logger {
        void log(int level, String message);
    }

    /**
     * Listener
     */
    public interface Listener {
        void onResp(String traceId, int rspCode, Message message);
        void onRecv(String traceId, int sid, Message message);
        void onRecv(String traceId, int sid, DigitGroup digitGroup, Message message);
    }

    /**
     * RPCCompletion
     */
    public interface RPCCompletion {
        void onSuccess(long seqId, ServiceId serviceId, Message message);
        void onFailed(long seqId, ServiceId serviceId, Code reason, Message message);
    }

    /**
     * protocol type
     */
    public enum ProtocolType {
        HYDRA_PROTO_TYPE_UNKNOWN,
        HYDRA_PROTO_TYPE_TCP,
        HYDRA_PROTO_TYPE_QUIC
    }

    public static class SubGroupType {
        public static final long CommonGroupType = 0x2E;
    }

    /**
     * Order matters: the ordinal goes to native. TCP_ONLY and TCP_ONLY_2 both skip the QUIC
     * transport setup.
     */
    public enum LinkMode {
        TCP_ONLY,
        QUIC_ONLY,
        TCP_QUIC,
        TCP_ONLY_2,
    }

    /**
     * Only appFaction is validated on the Java side. lbsIp, lbsPort, apIp and apPort are read only
     * by initSvcWithTest. A null deviceId goes to GSLBProxy as null but to native as "".
     */
    public static class SvcInitExtendParam implements Serializable {
        public long appFaction = 0;
        public long appKey = 0;
        public long terminalType = 0;

        public int clientType = 0;
        public String bdCUid = "";
        public boolean useIPv6Preference = false;

        public String lbsIp;
        public short lbsPort;
        public String apIp;
        public short apPort;

        public String gslbAppId;

        public String deviceId;
        public boolean useQuicZeroRtt = false;
        public LinkMode linkMode = LinkMode.TCP_ONLY;
        public String quicOpt;
        public String quicFlags;
        public int minRtoMs;
        /**
         * Passed to initCronetTrans only when linkMode can use QUIC.
         */
        public byte cstreamCount = 1;
        public int quicLink = 0;
        public int quicDelay = 0;
        public boolean filtIp = false;
        public boolean enableDualCard = false;
        public boolean isOverseas = false; // 设置海内外网络模式，海外true，国内false


        @Override
        public String toString() {
            // The label "transeMode" prints linkMode. Any log parser must use that key.
            return "SvcInitExtendParam{" +
                    "appFaction=" + appFaction +
                    ", appKey=" + appKey +
                    ", terminalType=" + terminalType +
                    ", clientType=" + clientType +
                    ", bdCUid='" + bdCUid + '\'' +
                    ", useIPv6Preference=" + useIPv6Preference +
                    ", lbsIp='" + lbsIp + '\'' +
                    ", lbsPort=" + lbsPort +
                    ", apIp='" + apIp + '\'' +
                    ", apPort=" + apPort +
                    ", gslbAppId='" + gslbAppId + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", useQuicZeroRtt='" + useQuicZeroRtt + '\'' +
                    ", transeMode=" + linkMode +
                    ", quicOpt=" + quicOpt +
                    ", quicFlags=" + quicFlags +
                    ", minRtoMs=" + minRtoMs +
                    ", cstreamCount=" + cstreamCount +
                    ", quicLink=" + quicLink +
                    ", quicDelay=" + quicDelay +
                    ", filtIp=" + filtIp +
                    ", enableDualCard=" + enableDualCard +
                    ", isOverseas=" + isOverseas +
                    '}';
        }
    }

    public static class SvcDataReq {
        public String mTraceId;
        public String mRegion;
        public int mSvcType;
        public int mSid;
        public byte[] mData;

        /**
         * traceId may be "" to have one generated, but must not be null, since its length is read.
         */
        public SvcDataReq(@NonNull final String traceId, final @NonNull String region, final int svcType, final int sid, final @NonNull byte[] data) {
            mTraceId = traceId;
            mRegion = region;
            mSvcType = svcType;
            mSid = sid;
            mData = data;
        }
    }
}
