/*
 * Handles the answer to the regId query that StateListener starts once vivo push is on: a regId
 * cancels any queued retry and goes to RegisterVivo.registerSuccess, and an error code goes to
 * registerFailed as text.
 */
package com.yy.pushsvc;

import com.vivo.push.listener.IPushQueryActionListener;

class QueryListener implements IPushQueryActionListener {
    final StateListener stateListener;
    public QueryListener(StateListener stateListener){
        this.stateListener = stateListener;
    }
    @Override
    public void onSuccess(String regId) {
        stateListener.runnable.registerVivo.mHandler.removeCallbacks(stateListener.runnable.registerVivo.mRegisterRunnable);
        stateListener.runnable.registerVivo.registerSuccess(stateListener.runnable.context,regId);
    }

    @Override
    public void onFail(Integer errorCode) {
        int count = stateListener.runnable.registerVivo.tryCount.get();
        // tryCount grows once per state callback, so a queued retry is cancelled here only after
        // more than 100 callbacks.
        if (count > 100) {
            stateListener.runnable.registerVivo.mHandler.removeCallbacks(stateListener.runnable.registerVivo.mRegisterRunnable);
        }
        stateListener.runnable.registerVivo.registerFailed(stateListener.runnable.context,errorCode+"");
    }
}
