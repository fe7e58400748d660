/*
 * Deferred task pairing a lifecycle owner with a Function0: type 0 goes to
 * RequestLocationPermission.observeResume and any other type to
 * RequestNotifyPermission.observeResume.
 */
package com.duowan.companion.webview.method.ui;

import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

public final class PermissionRunnable implements Runnable {
    public final int type;
    public final LifecycleOwner owner;
    public final Function0 function;

    public PermissionRunnable(LifecycleOwner lifecycleOwner, Function0 function, int type) {
        this.type = type;
        this.owner = lifecycleOwner;
        this.function = function;
    }

    @Override
    public final void run() {
        // type only chooses which permission flow observes the owner; it is fixed at construction.
        switch (this.type) {
            case 0:
                RequestLocationPermission.observeResume(this.owner, this.function);
                return;
            default:
                RequestNotifyPermission.observeResume(this.owner, this.function);
                return;
        }
    }
}
