/*
 * Checks and requests Android runtime permissions. with() wraps a Context in a Source for a short
 * builder chain: runtime() leads to a PermissionRequest whose start() queues only the missing
 * permissions on RequestManager, and whose deliver() rechecks every permission afterwards, calling
 * onGranted with the full list or onDenied with those still missing. A process-wide set records
 * which permissions the system dialog has answered, which lets hasAlwaysDeniedPermission tell a
 * permission never asked for from one refused for good. setting() opens the write-settings screen
 * instead.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.bridge.BridgeRequest;
import com.yanzhenjie.permission.bridge.RequestManager;
import com.yanzhenjie.permission.logger.PMLog;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions: whether they are held, and asking for them through
 * BridgeExecDirectActivity, one request at a time.
 * <pre>AndPermission.with(activity).runtime().permission(CAMERA).onGranted(..).onDenied(..).start()</pre>
 */
public final class AndPermission {

    /** Permissions the system dialog has been shown for in this process. */
    private static final Set<String> requested = Collections.synchronizedSet(new HashSet<>());

    private AndPermission() {
    }

    public static Options with(Context context) {
        return new Options(new Source(context));
    }

    /**
     * Stops at the first permission not granted; with an empty array the loop never runs and the
     * answer is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each group goes through the single-array overload, so every permission of every group must
     * be held.
     */
    public static boolean hasPermissions(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!hasPermissions(context, group)) {
                return false;
            }
        }
        return true;
    }

    /** True when one of the permissions was refused with "don't ask again" (the system no longer explains it). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        Source source = new Source(activity);
        for (String permission : permissions) {
            // All three tests are needed. A permission never requested also has no rationale, so
            // without the requested check it would look refused for good.
            if (!hasPermissions(activity, permission) && requested.contains(permission)
                    && !source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        return hasAlwaysDeniedPermission(activity, permissions.toArray(new String[0]));
    }

    /** Whether the system dialog has been shown for the permission in this process. */
    public static boolean hasRequested(String permission) {
        return requested.contains(permission);
    }

    /** Called by BridgeExecDirectActivity once the system dialog for these permissions was answered. */
    public static void afterPermissionsRequested(String[] permissions) {
        // Null is ignored, and a permission answered twice is stored once because requested is a
        // set.
        if (permissions != null) {
            requested.addAll(Arrays.asList(permissions));
        }
    }

    public static final class Options {
        private final Source source;

        Options(Source source) {
            this.source = source;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption(source);
        }

        public SettingOption setting() {
            return new SettingOption(source);
        }
    }

    public static final class SettingOption {
        private final Source source;

        SettingOption(Source source) {
            this.source = source;
        }

        /** Opens the system screen where the user lets the app change system settings (WRITE_SETTINGS). */
        public void write() {
            // The package: URI points the settings screen at this app; Source adds
            // FLAG_ACTIVITY_NEW_TASK when its context is not an Activity.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + source.getContext().getPackageName()));
            source.startActivity(intent);
        }
    }

    public static final class RuntimeOption {
        private final Source source;

        RuntimeOption(Source source) {
            this.source = source;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(source, permissions);
        }

        /**
         * Flattens the groups in order: Group.LOCATION plus Group.STORAGE gives four names. A name
         * found in two groups is kept twice.
         */
        public PermissionRequest permission(String[]... groups) {
            List<String> all = new ArrayList<>();
            for (String[] group : groups) {
                all.addAll(Arrays.asList(group));
            }
            return new PermissionRequest(source, all.toArray(new String[0]));
        }
    }

    public static final class PermissionRequest {
        private final Source source;
        private final String[] permissions;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Source source, String[] permissions) {
            this.source = source;
            this.permissions = permissions;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /** Asks for the permissions not held yet; when all are held, onGranted is called at once. */
        public void start() {
            // Only permissions not yet held go to the dialog.
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(source.getContext(), permission)) {
                    missing.add(permission);
                }
            }
            // Example: CAMERA already granted gives an empty missing list, so deliver runs at once
            // on this thread and no activity starts.
            if (missing.isEmpty()) {
                deliver();
                return;
            }
            PMLog.info("request " + missing);
            // deliver is the request's callback, so the outcome is read from the system again once
            // RequestManager reports the dialog done.
            RequestManager.get().add(new BridgeRequest(source, missing.toArray(new String[0]), this::deliver));
        }

        private void deliver() {
            // Checks the full original list rather than the dialog's answer, so a permission
            // granted or revoked meanwhile is reported as it stands now.
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(source.getContext(), permission)) {
                    deniedList.add(permission);
                }
            }
            if (deniedList.isEmpty()) {
                if (granted != null) {
                    // onGranted gets every requested permission, including those held before
                    // start.
                    granted.onAction(Arrays.asList(permissions));
                }
            } else if (denied != null) {
                denied.onAction(deniedList);
            }
        }
    }
}
