/*
 * Permission-library Action that reports a check result through PermissionChecker: type 0 calls
 * runGranted and any other type runDenied, each with the stored checker, JS callback and the
 * permission list cast from the action's data.
 */
package com.duowan.companion.webview.method.ui;

import com.yanzhenjie.permission.Action;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.List;

public final class PermissionCheckAction implements Action {
    public final int type;
    public final PermissionChecker checker;
    public final IApiModule.IJSCallback callback;

    public PermissionCheckAction(PermissionChecker permissionChecker, IApiModule.IJSCallback callback, int type) {
        this.type = type;
        this.checker = permissionChecker;
        this.callback = callback;
    }

    @Override
    public final void onAction(Object data) {
        // Any nonzero type, not just 1, takes the denied path.
        switch (this.type) {
            case 0:
                PermissionChecker.runGranted(this.checker, this.callback, (List) data);
                return;
            default:
                PermissionChecker.runDenied(this.checker, this.callback, (List) data);
                return;
        }
    }
}
