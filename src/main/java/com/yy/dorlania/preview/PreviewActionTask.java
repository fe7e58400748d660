/*
 * Runnable that carries one deferred call in untyped fields. The first constructor sets action 0,
 * so run calls BeautyPreRnView.dispatchCallbackEvent with the view, string and flag. The second
 * sets action 1, so run calls RnYYUtilsModule.applyActivityFullLayout with the module, flag and
 * activity.
 */
package com.yy.dorlania.preview;

import android.app.Activity;

import com.yy.mobile.reactnative.rnbridge.modules.RnYYUtilsModule;

public final class PreviewActionTask implements Runnable {
    public final boolean flag;
    public final Object target;
    public final Object argument;
    public final int action;

    public PreviewActionTask(BeautyPreRnView beautyPreRnView, String str, boolean z) {
        this.action = 0;
        this.target = beautyPreRnView;
        this.argument = str;
        this.flag = z;
    }

    public PreviewActionTask(RnYYUtilsModule rnYYUtilsModule, boolean z, Activity activity) {
        this.action = 1;
        this.target = rnYYUtilsModule;
        this.flag = z;
        this.argument = activity;
    }

    @Override
    public final void run() {
        // The casts hold because each constructor pairs the action code with matching target and
        // argument types.
        if (this.action != 0) {
            RnYYUtilsModule.applyActivityFullLayout((RnYYUtilsModule) this.target, this.flag, (Activity) this.argument);
        } else {
            BeautyPreRnView.dispatchCallbackEvent((BeautyPreRnView) this.target, (String) this.argument, this.flag);
        }
    }
}
