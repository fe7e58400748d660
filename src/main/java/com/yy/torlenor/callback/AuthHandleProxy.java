/*
 * Enum singleton that holds at most one IAuthCallback. onAuthRes forwards each result to whichever
 * callback was set last, and drops the result when none is set.
 */
package com.yy.torlenor.callback;

public enum AuthHandleProxy {
    Instance;

    private IAuthCallback mAuthCallback = null;

    public void clearAuthCallback() {
        if (mAuthCallback != null) mAuthCallback = null;
    }

    public void onAuthRes(IAuthCallback.AuthType resCode, String msg) {
        IAuthCallback callback = mAuthCallback;
        if (callback != null) {
            callback.onAuthRes(resCode, msg);
        }
    }

    public void setAuthCallback(IAuthCallback authCallback) {
        mAuthCallback = authCallback;
    }
}
