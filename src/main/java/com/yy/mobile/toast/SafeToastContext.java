/*
 * Builds a context for a toast that hides window manager failures from it. Its
 * getApplicationContext returns an ApplicationContextWrapper. That wrapper's window service lookup
 * yields a WindowManagerWrapper around the real manager, and every other service passes straight
 * through. The WindowManagerWrapper swallows any Throwable from addView, removeView,
 * removeViewImmediate and updateViewLayout. On a failed add it reports a BadTokenException to
 * badTokenListener, if one is set and the weakly held toast still exists, then tries to remove the
 * view.
 */
package com.yy.mobile.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;

/**
 * Context for a toast whose window manager swallows the exceptions thrown
 * while the toast window is added, updated or removed.
 */
final class SafeToastContext extends ContextWrapper {

    /**
     * Optional callback, read only at the moment an add fails, so it may be set or replaced after
     * construction.
     */
    public BadTokenListener badTokenListener;

    /**
     * Weak so this context does not keep the toast alive; addView skips the listener once the
     * toast has been collected.
     */
    public final WeakReference toastRef;

    public SafeToastContext(Context base, android.widget.Toast toast) {  
        // Wraps the application context of base rather than base itself, so this context keeps no
        // reference to an activity passed in.
        super(base.getApplicationContext());
        toastRef = new WeakReference(toast);
    }  

    @Override
    public final Context getApplicationContext() {  
        // A fresh wrapper is made on each call; only window service lookups made through this path
        // get the guarded manager.
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());  
    }  

    public final class ApplicationContextWrapper extends ContextWrapper {  
        public ApplicationContextWrapper(Context base) {  
            super(base);  
        }  

        @Override
        public final Object getSystemService(String name) {  

            if (Context.WINDOW_SERVICE.equals(name)) {  
                WindowManager wm = (WindowManager) getBaseContext().getSystemService(name);  

                return new WindowManagerWrapper(wm);  

            } else {  
                return super.getSystemService(name);  
            }  
        }
    }

    public final class WindowManagerWrapper implements WindowManager {

        public final WindowManager windowManager;

        public WindowManagerWrapper(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        // Hidden in the SDK, abstract in the platform: handed on to the wrapped manager.
        public android.graphics.Region getCurrentImeTouchRegion() {
            return windowManager.getCurrentImeTouchRegion();
        }

        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public final void addView(View view, ViewGroup.LayoutParams params) {
            try {
                windowManager.addView(view, params);
            } catch (Throwable e) {
                Log.i("WindowManagerWrapper", String.valueOf(e.getMessage()));
                android.widget.Toast toast = (android.widget.Toast) toastRef.get();
                // All three conditions must hold; any other Throwable is only logged.
                if ((e instanceof BadTokenException) && (badTokenListener != null) && toast != null) {
                    badTokenListener.onBadToken(toast);
                }
                // Removes whatever the failed add may have left registered; a failure here is
                // logged and dropped as well.
                if (view != null) {
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (Throwable th) {
                        MLog.logInfo("WindowManagerWrapper", "t:" + th);
                    }
                }
                // Debuggable builds log an extra note, but only for failures other than
                // BadTokenException.
                if (BasicConfig.getInstance().isDebuggable() && !(e instanceof BadTokenException)) {
                    MLog.logInfo("WindowManagerWrapper", "问题解决了");
                }
            }
        }

        @Override
        public final Display getDefaultDisplay() {
            return windowManager.getDefaultDisplay();
        }

        /**
         * Any Throwable is dropped without logging; the same holds for removeViewImmediate and
         * updateViewLayout below.
         */
        @Override
        public final void removeView(View view) {
            try {
                windowManager.removeView(view);
            } catch (Throwable th) {
            }
        }

        @Override
        public final void removeViewImmediate(View view) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Throwable th) {
            }
        }

        @Override
        public final void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            try {
                windowManager.updateViewLayout(view, params);
            } catch (Throwable th) {
            }
        }
    }

}
