/*
 * A package-private contract for a push token registrar, covering setup, permission, network
 * changes, binding and app resume. preInitPush comes in two forms, one of which also takes a
 * Bundle.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.os.Bundle;

import com.yy.pushsvc.msg.TicketInfo;

interface IPushTokenRegister {
    void initYYPush(boolean isMainProcess);

    void requestNotificationPermission();

    void networkChange(Context context);

    /**
     * Returns whether the bind of the given ticket succeeded.
     */
    boolean bindByRemoteService(TicketInfo ticketInfo);

    boolean unBindByRemoteService(String unBindFrom);

    void initPush(Context context);

    void onResume(Context context);

    void preInitPush(Context context);

    void preInitPush(Context context, Bundle data);
}
