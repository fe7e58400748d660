/*
 * Packages one of three deferred calls that each take a timestamp and two objects: a file put, a
 * credentials login or a performance-data enqueue. Each constructor overload fixes kind, so the
 * overload used decides which call run() makes. run() then casts the untyped first and second
 * fields back to the types that overload accepted.
 */
package com.yy.mobile.disk;

import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.callback.ICredentialsCallback;
import com.yy.torlenor.entity.AccountLoginRsp;

import tv.athena.live.videoeffect.engine.statistic.PerformanceHandler;

public final class DiskCallbackTask implements Runnable {

    /**
     * Typed as Object so all three overloads can share the fields; their real types are known only
     * through kind.
     */
    public final Object first;
    public final Object second;
    public final long time;

    public final int kind;   //0:putFile 1:loginWithCredentials 2:enqueueOfpData

    public DiskCallbackTask(String first, String second, long time) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.time = time;
    }

    public DiskCallbackTask(long time, AccountLoginRsp first, ICredentialsCallback second) {
        this.kind = 1;
        this.time = time;
        this.first = first;
        this.second = second;
    }

    /**
     * This overload stores the handler in second and the string in first, and run() reads them
     * back in that same swapped order.
     */
    public DiskCallbackTask(PerformanceHandler second, long time, String first) {
        this.kind = 2;
        this.second = second;
        this.time = time;
        this.first = first;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final String first = (String)this.first;  // hoist field access
                final String second = (String)this.second;  // hoist field access
                DiskClearFacade.putFile(time, first, second);
                return;
            case 1:
                final AccountLoginRsp first1 = (AccountLoginRsp)this.first;  // hoist field access
                final ICredentialsCallback second1 = (ICredentialsCallback)this.second;  // hoist field access
                YYAuthSDK.INSTANCE.loginWithCredentials(time, first1, second1);
                return;
            default:
                final PerformanceHandler first2 = (PerformanceHandler)this.second;// hoist field access
                final String second2 = (String)this.first;  // hoist field access
                PerformanceHandler.enqueueOfpData(first2, time, second2);
                return;
        }
    }
}
