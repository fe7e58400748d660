/*
 * Java side of the native "hydra" library. The static block loads it when the class is first used
 * and logs instead of throwing if loading fails, so any later native call then throws
 * UnsatisfiedLinkError. The native methods set up the service, log in, send data, and manage
 * subscriptions, listeners and delegates. The nested proxy classes are plain Java objects handed
 * to native code, which calls back into them to report log lines, login and RPC results, received
 * data and state changes; these callbacks turn integer codes into Hydra API types.
 */
package com.renvaza._internal;

import android.util.Log;

import com.renvaza.Code;
import com.renvaza.Data;
import com.renvaza.DigitGroup;
import com.renvaza.DigitGroupAndAppIds;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;
import com.renvaza.Token;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HydraJNIProxy {
    static {
        try {
            Log.i("HydraJNIProxy","hydra flavor is: fullDynamicOverseas , "+ Boolean.TRUE);
            System.loadLibrary("hydra");
        } catch (UnsatisfiedLinkError e) {
            Log.e("HydraJNIProxy","System.loadLibrary failed:" + e.getMessage());
        }
    }

    public static native int jniInitSvc(String appId, String appSecret, long current, long pid, long eid, boolean runInMainProcess, String subLogPath, int produceType,int logLevel, boolean useRawIp, String svcType,int onDevId, boolean enableKeepLive, int hybridSrv, boolean traceNet , boolean httpsOnly);

    /**
     * Like jniInitSvc, but it takes explicit main and backup server addresses and ports; the ports
     * are Java shorts, so values above 32767 do not fit directly.
     */
    public static native int jniInitSvcTest(String appId, String appSecret, long current, long pid, long eid, boolean runInMainProcess, String subLogPath,String mainSvcAddr, short mainSvcPort,String backupSvcAddr, short backupSvcPort, int produceType,int logLevel, boolean useRawIp, String svcType, int onDevId, boolean enableKeepLive, int hybridSrv, boolean traceNet, boolean httpsOnly);

    public static native int jniDeinit();

    public static native int jniGetCurrentRTT();

    public static native String jniGetCurrentConnectedIp();

    public static native String jniMakeTraceId(String bizId);

    public static native void jniLogin(long requestId, Token token, CompletionProxy completion);

    public static native void jniLogout();

    public static native void jniAddDelegate(Object delegate);

    public static native void jniRemoveDelegate(Object delegate);

    public static native void addHydraListener(HydraJNIProxy.HydraListenerProxy listener);

    public static native void removeHydraListener(HydraJNIProxy.HydraListenerProxy listener);

    public static native long jniSendSvcData(int messageType, Message message);

    public static native void jniSubscribeDGroups(List<DigitGroup> digitGroups);

    public static native void jniUnsubscribeDGroups(List<DigitGroup> digitGroups);

    public static native void jniSubscribeDGroupsAndAppIds(List<DigitGroupAndAppIds> digitGroups,boolean pushApp);

    public static native void jniUnsubscribeDGroupsAndAppIds(List<DigitGroupAndAppIds> digitGroups, boolean pushApp);

    public static native void changeNetworkState(Hydra.NetState old, Hydra.NetState now);

    public static native void setLogger(LoggerProxy logger);

    /**
     * Wraps the public Logger so native code only needs to call LoggerProxy.log(int, String).
     */
    public static void setLogger(Hydra.Logger logger) {
        setLogger(new LoggerProxy(logger));
    }

    public static native int getState();

    /**
     * A Java-side field that starts at Unavailable and is separate from the value that native
     * getState returns.
     */
    public static Hydra.State state = Hydra.State.Unavailable;

    public static native long getUserId();
    public static native long getInstanceId();
    public static native void jniSetBizData(Map<String,String> bizData);

    public static native void jniSwitchCellularNetwork(boolean enter);

    public static native int initCronetTrans(long eventLoopvAddr,String url, int method, byte payload, String cert, String outer_hostname);

    public static native void destoryCronetTrans(long wsAddr);


    public static class LoggerProxy {
        Hydra.Logger logger;

        public LoggerProxy(Hydra.Logger logger) {
            this.logger = logger;
        }

        /**
         * Shifts native levels 0..4 up by two, onto android.util.Log priorities VERBOSE (2)
         * through ERROR (6); for example, native level 3 becomes 5 (WARN).
         */
        public void log(int level, String msg) {
            switch (level) {
                case 0:
                    logger.log(2, msg);
                    break;
                case 1:
                    logger.log(3, msg);
                    break;
                case 2:
                    logger.log(4, msg);
                    break;
                case 3:
                    logger.log(5, msg);
                    break;
                case 4:
                    logger.log(6, msg);
                    break;
                // Any level outside 0..4, such as -1 or 7, is logged at 4 (INFO).
                default:
                    logger.log(4, msg);
                    break;
            }
        }
    }

    /**
     * The first overload carries a plain push; the second also carries the digit group id and
     * sub-id that the message arrived on.
     */
    public interface HydraListenerProxy {
        void onRecv(int type, HashMap<String, String> headers, String dataType, byte[] data);
        void onRecv(int type, long dgroupId, long dsubId, HashMap<String, String> headers, String dataType, byte[] data);
    }


    public static class CompletionProxy {
        private Hydra.Completion completion;
        public CompletionProxy(Hydra.Completion completion) {
            this.completion = completion;
        }
        public void onComplete(int code,String codeInfo) {
            // Only code 200 counts as success; any other code is wrapped, together with its text,
            // in a Code object for onFailed.
            if (code == 200) {
                completion.onSuccess();
            } else {
                completion.onFailed(new Code(code,codeInfo));
            }
        }
    }

    public static class RPCCompletionProxy {
        private ServiceId serviceId;
        private Hydra.RPCCompletion completion;
        private Message requestMessage;
        public RPCCompletionProxy(ServiceId svcId, Message requestMsg, Hydra.RPCCompletion completion) {
            this.serviceId = svcId;
            this.completion = completion;
            this.requestMessage = requestMsg;
        }
        /**
         * On 200, a null data array leaves the message null, so onSuccess may receive null; on
         * failure the response payload is dropped, and the original request message is passed back
         * instead.
         */
        public void onRPCComplete(long traceId,int code, String codeInfo, String serviceType, HashMap<String, String> headers, String dataType, byte[] data) {
            if (code == 200) {
                Message message = null;
                if (data != null) {
                    Data respData = new Data(dataType, data);
                    message = new Message(serviceType,null, respData);
                }
                completion.onSuccess(traceId,this.serviceId, message);
            } else {
                completion.onFailed(traceId,this.serviceId, new Code(code,codeInfo), this.requestMessage);
            }
        }
    }

    /**
     * The int arguments are enum ordinals, which HydraDelegateHolders turns into Hydra.State and
     * Hydra.ConnectionState by indexing values().
     */
    public interface DelegateProxy {
        void onStateChange(int from, int to);
        void onReAuth();
        void onConnectionChange(int net);
        void onKickoff(int code,String codeInfo);
        void onSyncServerTimestamp(long timestamp);
    }
}
