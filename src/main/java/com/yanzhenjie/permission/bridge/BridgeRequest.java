/*
 * An immutable carrier from PermissionRequest to RequestManager: the Source the bridge activity
 * starts from, the permissions still missing, and the callback to run after the dialog ends.
 */
package com.yanzhenjie.permission.bridge;

import com.yanzhenjie.permission.source.Source;

/**
 * One permission request waiting for BridgeExecDirectActivity, and who to tell when it is over.
 */
public final class BridgeRequest {
    public interface Callback {
        void onCallback();
    }

    private final Source source;
    private final String[] permissions;
    /**
     * May be null; RequestManager checks for that before calling it.
     */
    private final Callback callback;

    public BridgeRequest(Source source, String[] permissions, Callback callback) {
        this.source = source;
        this.permissions = permissions;
        this.callback = callback;
    }

    public Source getSource() {
        return source;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public Callback getCallback() {
        return callback;
    }
}
