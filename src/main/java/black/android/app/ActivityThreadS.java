/*
 * Delivers a list of intents through the hidden handleNewIntent method of the main ActivityThread,
 * called by reflection.
 */
package black.android.app;

import black.Reflector;

import com.valtara.BlackBoxCore;

import java.lang.reflect.Method;
import java.util.List;

public class ActivityThreadS {
    public static final Reflector REF = Reflector.on("android.app.ActivityThread");

    /**
     * Returns without action when BlackBoxCore has no main thread, and prints and swallows any
     * failure.
     */
    public static void handleNewIntent(Object r, List intents) {
        Object mainThread;
        Method method;
        try {
            mainThread = BlackBoxCore.mainThread();
            if (mainThread == null) {
                return;
            }
            // The lookup uses r's exact runtime class, so a subclass of the declared parameter
            // type will not match.
            method = mainThread.getClass().getDeclaredMethod("handleNewIntent", new Class[]{r.getClass(), List.class});
            method.setAccessible(true);
            method.invoke(mainThread, new Object[]{r, intents});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
