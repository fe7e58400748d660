/*
 * Listener contract for auth results. onAuthRes receives an AuthType constant that names the
 * event, plus a message that HttpCallback fills with either the raw body or an error JSON.
 */
package com.yy.torlenor.callback;

import android.text.TextUtils;

public interface IAuthCallback {
    /**
     * The constants double as mutable carriers. channel, code, type and tag are set through
     * chained setters on the single shared instance. Those values stay until they are overwritten
     * and are seen by every later use of that constant, including uses on other threads.
     */
    enum AuthType {
        onWebAccountLoginSuccess,
        onWebAccountLoginFail,

        onWebThirdBindPhoneSuccess(""),
        onWebThirdBindPhoneFail(""),

        onCreditLoginSuccess,
        onCreditLoginFail,
        onLoginInitSuccess,
        onLoginInitFail,
        onSendSmsSuccess,
        onSendSmsFail,
        onVerifySmsSuccess,
        onVerifySmsFail,

        onThirdLoginLinkSuccess(""),
        onThirdLoginLinkFail(""),

        onThirdAuthorizeSuccess(""),
        onThirdAuthorizeFail(""),
        onThirdAuthorizeCancel(""),

        onBindThirdAccountInitSuccess(""),
        onBindThirdAccountInitFail(""),
        onBindThirdAccountSendSmsSuccess(""),
        onBindThirdAccountSendSmsFail(""),
        onBindThirdAccountSuccess(""),
        onBindThirdAccountFail(""),

        onLoginSuccess(""),
        onLoginFail(""),

        onJSToast(""),
        onBindSuccess(""),
        onBindFail(""),

        onPasswordResetSuccess(""),

        onH5ReportWebEvent(""),
        onReAuth(""),
        onCancelLogin(""),
        onH5TransmitApp(""),

        onLoadH5WebSuccess(""),
        onLoadH5WebFail(""),

        onQrLoginScanSuccess(""),
        onQrLoginScanFail(""),

        onQrLoginConfirmSuccess(""),
        onQrLoginConfirmFail(""),

        onQrLoginCancelSuccess(""),
        onQrLoginCancelFail(""),

        onQrLoginInvalidCreditSuccess(""),
        onQrLoginInvalidCreditFail("");

        private String type;

        private String channel;

        private String code;

        private String tag;

        AuthType() {}

        /**
         * The string argument is ignored, so constants built with or without it behave the same.
         */
        AuthType(String value) {}

        public String getChannel() {
            return channel;
        }

        public String getCode() {
            return code;
        }

        public String getTag() {
            return tag;
        }

        public String getType() {
            return type;
        }

        /**
         * Each channel check is an exact, case-sensitive match. A null channel makes every check
         * false.
         */
        public boolean isFacebook() {
            return TextUtils.equals("facebook", channel);
        }

        public boolean isGoogle() {
            return TextUtils.equals("google", channel);
        }

        public boolean isInstagram() {
            return TextUtils.equals("instagram", channel);
        }

        public boolean isLine() {
            return TextUtils.equals("line", channel);
        }

        public boolean isSnapchat() {
            return TextUtils.equals("snapchat", channel);
        }

        public boolean isTwitch() {
            return TextUtils.equals("twitch", channel);
        }

        public boolean isTwitter() {
            return TextUtils.equals("twitter", channel);
        }

        public boolean isVK() {
            return TextUtils.equals("vk", channel);
        }

        /**
         * Returns this so that calls can chain, as in onLoginFail.setType(...).setCode(...).
         */
        public AuthType setChannel(String _channel) {
            channel = _channel;
            return this;
        }

        public AuthType setCode(String _code) {
            code = _code;
            return this;
        }

        public AuthType setTag(String _tag) {
            tag = _tag;
            return this;
        }

        public AuthType setType(String _type) {
            type = _type;
            return this;
        }
    }

    /**
     * For HttpCallback events, this is called on the OkHttp thread that delivered the response.
     */
    void onAuthRes(AuthType resCode, String msg);
}
