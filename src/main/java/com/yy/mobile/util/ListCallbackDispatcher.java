/*
 * Routes a list-carrying permission Action callback by callbackId: 0 and 1 pass the Runnable
 * payload and the list to the microphone granted and denied handlers, and any other id passes the
 * payload as a LocalPushEntity.
 */
package com.yy.mobile.util;

import com.yanzhenjie.permission.Action;

import java.util.List;

public final class ListCallbackDispatcher implements Action {
    public final int callbackId;
    public final Object payload;

    public ListCallbackDispatcher(Object obj, int i) {
        this.callbackId = i;
        this.payload = obj;
    }

    @Override // com.yanzhenjie.permission.Action
    public final void j(Object obj) {
        int i = this.callbackId;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                MicPermissionUtil.onMicPermissionGranted((Runnable) obj2, (List) obj);
                return;
            case 1:
                MicPermissionUtil.onMicPermissionDenied((Runnable) obj2, (List) obj);
                return;
            // Every id other than 0 or 1 lands here, so the payload must then be a LocalPushEntity
            // or the cast throws ClassCastException.
            default:
                LocalPushManager.onPermissionResult((LocalPushEntity) obj2, (List) obj);
                return;
        }
    }
}
