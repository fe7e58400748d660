/*
 * Runs a given string through loadUrl on an AuthWebActivity's WebView, and does nothing if that
 * WebView is already destroyed.
 */
package com.yy.torlenor.web;

class UrlLoadRunnable implements Runnable {
    final  AuthWebActivity activity;
    final String javascript;
    public UrlLoadRunnable(AuthWebActivity activity,String js) {
        this.activity = activity;
        this.javascript = js;
    }

    @Override
    public void run() {
        if (activity.mWebView==null)
            return;
        activity.mWebView.loadUrl(javascript);

    }


}
