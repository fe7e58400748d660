package com.yanzhenjie.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Where a permission request starts from: an Activity, or any Context (the bridge activity then
 * runs in a new task).
 */
public class Source {
    private final Context context;

    public Source(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void startActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Whether the system would explain the permission before asking again (false outside an Activity). */
    public boolean isShowRationalePermission(String permission) {
        return context instanceof Activity && ((Activity) context).shouldShowRequestPermissionRationale(permission);
    }
}
