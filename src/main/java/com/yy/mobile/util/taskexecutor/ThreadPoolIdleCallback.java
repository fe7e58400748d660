/*
 * Idle hooks that do nothing; isIdleAllowed returns false unless overridden.
 */
package com.yy.mobile.util.taskexecutor;

public class ThreadPoolIdleCallback {
    public void onIdle(){

    }

    public void onWakeUp(){

    }

    public boolean isIdleAllowed(){
        return false;
    }
}
