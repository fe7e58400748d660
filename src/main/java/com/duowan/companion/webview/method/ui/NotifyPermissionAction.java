/*
 * Permission-library Action that forwards a request result to RequestNotifyPermission: type 0
 * calls notifyGranted and any other type notifyDenied, each with the stored requester, ResultData
 * and JS callback plus the permission list.
 */
package com.duowan.companion.webview.method.ui;

import com.yanzhenjie.permission.Action;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.List;

public final class NotifyPermissionAction implements Action {
    public final int type;
    public final RequestNotifyPermission permission;
    public final ResultData resultData;
    public final IApiModule.IJSCallback callback;

    public NotifyPermissionAction(RequestNotifyPermission requestNotifyPermission, ResultData resultData, IApiModule.IJSCallback callback, int type) {
        this.type = type;
        this.permission = requestNotifyPermission;
        this.resultData = resultData;
        this.callback = callback;
    }

    @Override
    public final void onAction(Object data) {
        // The library hands the permissions over as Object; they are cast to List without a check,
        // so any other payload throws ClassCastException here, and every nonzero type means
        // denied.
        switch (this.type) {
            case 0:
                RequestNotifyPermission.notifyGranted(this.permission, this.resultData, this.callback, (List) data);
                return;
            default:
                RequestNotifyPermission.notifyDenied(this.permission, this.resultData, this.callback, (List) data);
                return;
        }
    }
}
