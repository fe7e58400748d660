package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's own version, read from its package: the version name ("1.2.3", "1.2.3-SNAPSHOT" for
 * a development build, a name holding "test" for a test build) and the version code.
 */
public class VersionUtil {
    public static final int VERSION_TYPE_RELEASE = 0;
    public static final int VERSION_TYPE_SNAPSHOT = 1;
    public static final int VERSION_TYPE_TEST = 2;
    private static final String SNAPSHOT = "-SNAPSHOT";

    private static volatile Ver localVer;

    public static class Ver {
        public final String versionName;
        public final int versionCode;
        public final boolean isTestVersion;

        public Ver(String versionName, int versionCode) {
            this.versionName = versionName == null ? "" : versionName;
            this.versionCode = versionCode;
            this.isTestVersion = this.versionName.toLowerCase().contains("test");
        }

        public String getVersionName() {
            return versionName;
        }

        public String getVersionName(Context context) {
            return versionName;
        }

        public String getVersionString(Context context) {
            return versionName;
        }

        public String getVersionNameWithoutSnapshot() {
            return versionName.endsWith(SNAPSHOT)
                    ? versionName.substring(0, versionName.length() - SNAPSHOT.length()) : versionName;
        }

        public int getVersionType() {
            if (isTestVersion) {
                return VERSION_TYPE_TEST;
            }
            return versionName.endsWith(SNAPSHOT) ? VERSION_TYPE_SNAPSHOT : VERSION_TYPE_RELEASE;
        }
    }

    public static Ver getLocalVer(Context context) {
        if (localVer == null) {
            String name = "";
            int code = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                name = info.versionName;
                code = info.versionCode;
            } catch (Exception e) {
                android.util.Log.e("VersionUtil", "read version failed: " + e);
            }
            localVer = new Ver(name, code);
        }
        return localVer;
    }

    public static String getVersionName(Context context) {
        return getLocalVer(context).versionName;
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return getLocalVer(context).versionCode;
    }

    public static int getVersionType(Context context) {
        return getLocalVer(context).getVersionType();
    }
}
