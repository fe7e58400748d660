/*
 * Contract for timed login steps. onAuthRes gets one of two event kinds, the step's command type
 * and its elapsed time, as dispatched by AuthLoginCommonProxy. The string constants name the
 * start, end and failure points of each step.
 */
package com.yy.torlenor.callback;

public interface IAuthLoginCommonCallback {
    /**
     * As with IAuthCallback.AuthType, the two constants are shared instances. Their traceid and
     * resCode setters change state that every later use of the constant sees.
     */
    enum AuthType {
        onLoginElapsedEvent(""),
        onLoginLastInfoEvent("");

        private String traceid;

        /**
         * Stays "0" until setResCode is called, and keeps the last value set after that.
         */
        private String resCode = "0";

        AuthType() {}

        /**
         * The argument is unused.
         */
        AuthType(String value) {}

        public String getResCode() {
            return resCode;
        }

        public String getTraceid() {
            return traceid;
        }

        public AuthType setResCode(String _resCode) {
            resCode = _resCode;
            return this;
        }

        public AuthType setTraceid(String tid) {
            traceid = tid;
            return this;
        }
    }

    /**
     * commandType and elapsed come from LoginElapsedUtils.diff for the trace id passed to
     * AuthLoginCommonProxy.
     */
    void onAuthRes(AuthType resCode, String commandType, long elapsed);

    static final String creditLoginCallStart = "creditLoginCallStart";
    static final String creditLoginCallEnd = "creditLoginCallEnd";
    static final String creditLoginCallFailed = "creditLoginCallFailed";

    static final String antiGetSdkCodeReqCallStart = "antiGetSdkCodeReqCallStart";
    static final String antiGetSdkCodeReqCallEnd = "antiGetSdkCodeReqCallEnd";
    static final String antiGetSdkCodeReqCallFailed = "antiGetSdkCodeReqCallFailed";

    static final String creditLoginConnectStart = "creditLoginConnectStart";
    static final String creditLoginConnectEnd = "creditLoginConnectEnd";
    static final String creditLoginConnectFailed = "creditLoginConnectFailed";

    /**
     * The DNS, runCode and H5 steps define no Failed marker.
     */
    static final String creditLoginDnsStart = "creditLoginDnsStart";
    static final String creditLoginDnsEnd = "creditLoginDnsEnd";

    static final String runCodeStart = "runCodeStart";
    static final String runCodeEnd = "runCodeEnd";
    static final String runCodeStartWithNoCache = "runCodeStartWithNoCache";
    static final String runCodeEndWithNoCache = "runCodeEndWithNoCache";

    static final String udbCreditLoginStart = "udbCreditLoginStart";
    static final String udbCreditLoginEnd = "udbCreditLoginEnd";
    static final String udbCreditLoginFail = "udbCreditLoginFail";

    static final String hydraAPLoginStart = "hydraAPLoginStart";
    static final String hydraAPLoginEnd = "hydraAPLoginEnd";
    static final String hydraAPLoginFail = "hydraAPLoginFail";

    static final String openH5PageStart = "openH5PageStart";
    static final String openH5PageEnd = "openH5PageEnd";

    static final String loadH5WebStart = "loadH5WebStart";
    static final String loadH5WebEnd = "loadH5WebEnd";
}
