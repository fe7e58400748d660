/*
 * Reflectively binds the static DEFAULT field of android.app.AppComponentFactory once, when this
 * class loads.
 */
package black.android.app;

import black.Reflector;

public class AppComponentFactory {
    public static Reflector REF;
    public static Reflector.FieldWrapper<android.app.AppComponentFactory> DEFAULT;

    static {
        REF = Reflector.on("android.app.AppComponentFactory");
        DEFAULT = REF.field("DEFAULT");
    }
}
