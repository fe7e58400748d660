/*
 * Short names for platform permission strings, plus groups that runtime().permission(String[]...)
 * flattens into a single request.
 */
package com.yanzhenjie.permission.runtime;

import android.Manifest;

/**
 * Runtime permission names, and the groups the app asks for together.
 */
public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * A plain string, which does not need a Manifest constant to exist in the SDK the code is
     * built against; the system knows this permission only from API 33.
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private Permission() {
    }

    public static final class Group {
        public static final String[] CAMERA = {Permission.CAMERA};
        public static final String[] MICROPHONE = {Permission.RECORD_AUDIO};
        public static final String[] PHONE = {Permission.READ_PHONE_STATE};
        /**
         * LOCATION holds both fine and coarse, so a request for it is granted only when both are
         * held.
         */
        public static final String[] LOCATION = {Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION};
        public static final String[] STORAGE = {Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
