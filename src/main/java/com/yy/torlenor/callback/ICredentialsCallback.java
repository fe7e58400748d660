package com.yy.torlenor.callback;

/** The answer to a credential (uid) login: the server's result text, or why it failed. */
public interface ICredentialsCallback {
    void onSuccess(String result);

    void onFailure(String message);
}
