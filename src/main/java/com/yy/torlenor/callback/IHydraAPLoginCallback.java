/*
 * Receives Hydra login results: success, failure with a code and message, or a kick-off.
 */
package com.yy.torlenor.callback;

public interface IHydraAPLoginCallback {
    void onLoginSuccess(long currentTime);
    void onLoginFail(long resCode, String errMsg);
    void onKickoff(long reason, String descr);
}
