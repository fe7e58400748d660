/*
 * Runnable that passes a stored string to loadUrl on the activity's WebView, doing nothing once
 * that view has been set to null.
 */
package com.yy.torlenor.web;

class LoadUrlRunnable implements Runnable {

    final AuthInnerWebActivity activity;

    final String javascript;

    LoadUrlRunnable(AuthInnerWebActivity activity, String javascript) {
        this.activity = activity;
        this.javascript = javascript;
    }

    @Override
    public void run() {
        if (activity.mWebView == null) {
            return;
        }
        activity.mWebView.loadUrl(javascript);
    }

}
