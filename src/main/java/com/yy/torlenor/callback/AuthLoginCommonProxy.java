/*
 * Enum singleton that fans out timed login events. onAuthLoginRes looks up the command type and
 * elapsed time recorded for a trace id, hands them to every registered IAuthLoginCommonCallback,
 * and then reports the same pair through HiidoManager. Registration, removal and the dispatch loop
 * all lock the same callbacks set.
 */
package com.yy.torlenor.callback;

import com.yy.torlenor.hiido.HiidoManager;
import com.yy.torlenor.utils.LoginElapsedUtils;

import java.util.HashSet;
import java.util.Iterator;

import tv.athena.klog.api.KLog;

public enum AuthLoginCommonProxy {
    Instance;

    public static final String antiGetSdkCodeReq = "antiGetSdkCodeReq";
    public static final String creditLogin = "creditLogin";
    public static final String creditLoginConnect = "creditLoginConnect";
    public static final String creditLoginDns = "creditLoginDns";
    public static final String hydraAPLogin = "hydraAPLogin";
    public static final String loadH5Web = "loadH5Web";
    public static final String openH5Page = "openH5Page";
    public static final String runCode = "runCode";
    public static final String runCodeWithNoCache = "runCodeWithNoCache";
    public static final String udbCreditLogin = "udbCreditLogin";

    /**
     * Raw set, so adding the same callback twice keeps one entry. Removal needs that same
     * instance, or one equal to it.
     */
    private final HashSet callbacks = new HashSet();

    public void onAuthLoginRes(IAuthLoginCommonCallback.AuthType resCode, String traceId) {
        String[] v = LoginElapsedUtils.diff(traceId);
        // A null result means nothing was recorded for this trace id, and then neither the
        // callbacks nor the report run.
        if (v != null) {
            String commandType = v[0];
            String elapsed = v[1];
            KLog.debug("onAuthLoginRes", commandType + ":" + elapsed);
            synchronized (callbacks) {
                Iterator it = callbacks.iterator();
                while (it.hasNext()) {
                    IAuthLoginCommonCallback call = (IAuthLoginCommonCallback)it.next();
                    // The value is parsed once per callback. A non-numeric elapsed throws out of
                    // the loop before later callbacks or the report run.
                    long elapsedTime = Long.parseLong(elapsed);
                    call.onAuthRes(resCode, commandType, elapsedTime);
                }
            }
            HiidoManager.reportLoginEvent(resCode, v);
        }
    }

    public void removeAuthLoginCallback(IAuthLoginCommonCallback authCallback) {
        synchronized (callbacks) {
            callbacks.remove(authCallback);
        }
    }

    public void setAuthCallback(IAuthLoginCommonCallback authCallback) {
        synchronized (callbacks) {
            callbacks.add(authCallback);
        }
    }
}
