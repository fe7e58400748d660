/*
 * Looks up the START_INTENT_NOT_RESOLVED field of android.app.ActivityManager by reflection once,
 * at class load, so callers can read its value.
 */
package black.android.app;

import black.Reflector;

public class ActivityManager {
    public static final Reflector REF = Reflector.on("android.app.ActivityManager");
    public static Reflector.FieldWrapper<Integer> START_INTENT_NOT_RESOLVED;

    static {
        START_INTENT_NOT_RESOLVED = REF.field("START_INTENT_NOT_RESOLVED");
    }
}
