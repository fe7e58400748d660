package com.yy.mobile.http.callback;

/**
 * Told the new URL when an interceptor rewrites a request's URL (see Utils.notifyUrlChanged).
 */
public interface IUrlChangedCallback {
    void onUrlChanged(String url);
}
