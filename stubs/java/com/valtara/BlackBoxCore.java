// Stand-in for the virtual-app engine (BlackBox): the engine that hooks Android internals to run a second copy
// of an app cannot run under Robolectric. This keeps the host side: the host context, the apps "installed" into
// it (those the host's package manager can read), and their launch through the host.
package com.valtara;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BlackBoxCore {
    private static final BlackBoxCore INSTANCE = new BlackBoxCore();
    private static Context context;
    private final Set<String> installed = new HashSet<>();
    private boolean daemonStarted;

    public static class InstallResult {
        public boolean success;
        public String packageName;
        public String msg;
    }

    public static BlackBoxCore get() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public static Object mainThread() {
        return ActivityThread.currentActivityThread();
    }

    public static boolean isHostDebuggable() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void doAttachBaseContext(Context base) {
        context = base;
    }

    public void doCreate() {
        if (context == null) {
            throw new IllegalStateException("doAttachBaseContext first");
        }
    }

    public boolean isMainProcess() {
        return context != null && context.getPackageName().equals(android.app.Application.getProcessName());
    }

    public void startDaemonService() {
        daemonStarted = true;
    }

    /**
     * Installing only records the package name the host's package manager reads from the archive,
     * whereas the engine installs the package into its own virtual space.
     */
    public synchronized InstallResult installPackageAsUser(File apk, int userId) {
        PackageInfo info = context == null ? null : context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return install(info == null ? null : info.packageName, "not an apk: " + apk);
    }

    public synchronized InstallResult installPackageAsUser(String packageName, int userId) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return install(packageName, null);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return install(null, "not installed on the host: " + packageName);
        }
    }

    private InstallResult install(String packageName, String error) {
        InstallResult r = new InstallResult();
        r.packageName = packageName;
        r.success = packageName != null;
        r.msg = r.success ? "ok" : error;
        if (r.success) {
            installed.add(packageName);
        }
        return r;
    }

    /**
     * The userId is ignored here and in both install methods, so one shared set answers for every
     * user, where the engine keeps installs per user.
     */
    public synchronized boolean isInstalled(String packageName, int userId) {
        return installed.contains(packageName);
    }

    public boolean launchApk(String packageName, int userId) {
        if (!isInstalled(packageName, userId)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
