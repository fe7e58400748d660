/*
 * Routes Android component creation in the host process through wrapper classes, in one of two
 * modes chosen by a flag. setUseDelegateInstrumentation stores the flag; until then injectHook
 * does nothing. In factory mode the default AppComponentFactory and the system context's LoadedApk
 * factory are wrapped, and the existing Instrumentation is kept. In delegate mode ActivityThread's
 * Instrumentation is replaced by an AppInstrumentation wrapping the original. checkActivity
 * patches each created activity, and isBadEnv stays true until injectHook has stored an
 * Instrumentation.
 */
package com.valtara.fake.delegate;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.util.Log;

import black.android.app.ActivityThread;
import black.android.app.ContextImpl;
import black.android.app.LoadedApk;

import com.valtara.BlackBoxCore;
import com.valtara.fake.hook.HookManager;
import com.valtara.fake.hook.IInjectHook;
import com.valtara.fake.service.HCallbackProxy;
import com.valtara.fake.service.IActivityClientProxy;
import com.valtara.utils.compat.ActivityCompat;
import com.valtara.utils.compat.ActivityManagerCompat;
import com.valtara.utils.compat.BuildCompat;
import com.valtara.utils.compat.ContextCompat;

import java.lang.reflect.Field;

/**
 * 代理 对 Application 和Activity 的创建 ,生命周期的管理
 */
public class InstrumentationUtil implements IInjectHook {

    private static final String TAG = "__InstrumentationUtil";

    private static Instrumentation sInstrumentation;
    /**
     * Null means the mode was never chosen: injectHook returns early and
     * useDelegateInstrumentation reports false.
     */
    private static Boolean sUseDelegate;

    /**
     * Runs the environment check for both proxy hooks before patching the activity's application,
     * context, theme and orientation.
     */
    public static void checkActivity(Activity activity) {
        HookManager.get().checkEnv(HCallbackProxy.class);
        HookManager.get().checkEnv(IActivityClientProxy.class);

        Application app = black.android.app.Activity.mApplication.get(activity);
        // A wrapper Application is swapped for its delegate, so the activity sees the underlying
        // application object.
        if (app instanceof com.androidx.app.Application) {
            black.android.app.Activity.mApplication.set(activity, ((com.androidx.app.Application) app).getDelegate());
        }

        ActivityInfo info = black.android.app.Activity.mActivityInfo.get(activity);

        ContextCompat.fix(activity);

        ActivityCompat.fix(activity);
        // A theme id of 0 means the manifest gave no theme, so nothing is applied.
        if (info.theme != 0) {
            // 修复主题
            activity.getTheme().applyStyle(info.theme, true);
        }
        // 修复横竖屏
        ActivityManagerCompat.setActivityOrientation(activity, info.screenOrientation);
    }

    /**
     * Decides whether to replace the current Instrumentation. A plain Instrumentation is replaced.
     * A subclass is left alone if one of its Instrumentation fields already holds an
     * AppInstrumentation, and replaced otherwise.
     */
    private boolean delegateInstrumentation(Instrumentation instrumentation) {
        if (!useDelegateInstrumentation()) {
            return false;
        }
        if (instrumentation instanceof AppInstrumentation) {
            return false;
        }
        Class<?> instrClass = Instrumentation.class;
        Class<?> clazz = instrumentation.getClass();
        if (instrClass.equals(clazz)) {
            return true;
        }
        // Walk the subclass chain looking for a field already holding our delegate
        do {
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field field : declaredFields) {
                if (Instrumentation.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    try {
                        Object o = field.get(instrumentation);
                        if (o instanceof AppInstrumentation) {
                            return false;
                        }
                    } catch (Exception e) {
                        // A field that cannot be read counts as no delegate found, so the
                        // instrumentation gets replaced.
                        return true;
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (!Instrumentation.class.equals(clazz));
        return true;
    }

    /**
     * Acts only in factory mode; a factory that is null or already wrapped is left as is, so
     * repeated calls never wrap twice.
     */
    public static void fixLoadedAppComponentFactory(Object mLoadApk) {
        if (!useDelegateInstrumentation()) {

            // Invoke for init
            LoadedApk.getClassLoader.call(mLoadApk);

            AppComponentFactory factory = LoadedApk.mAppComponentFactory.get(mLoadApk);
            if (factory != null && !(factory instanceof com.androidx.app.AppComponentFactory)) {
                LoadedApk.mAppComponentFactory.set(mLoadApk, new com.androidx.app.AppComponentFactory(factory));
            }
        }
    }


    /**
     * Stays null until injectHook stores an Instrumentation.
     */
    public static Instrumentation get() {
        return sInstrumentation;
    }

    private Instrumentation getCurrInstrumentation() {
        Object activityThread = BlackBoxCore.mainThread();
        return ActivityThread.mInstrumentation.get(activityThread);
    }

    public static void setUseDelegateInstrumentation(boolean useLegacy) {
        Log.i(TAG, "setUseDelegateInstrumentation " + useLegacy);
        sUseDelegate = useLegacy;
        //开启动态代理
        HookManager.get().checkEnv(InstrumentationUtil.class);
    }

    /**
     * Example: true always means delegate mode; false gives factory mode on Pie and later, and
     * delegate mode below Pie, where AppComponentFactory is unavailable.
     */
    private static boolean useDelegateInstrumentation() {
        if (sUseDelegate == null) {
            return false;
        }
        return sUseDelegate || !BuildCompat.isPie();
    }

    @Override
    public void injectHook() {
        if (sUseDelegate == null) {
            return;
        }
        Log.i(TAG, "injectHook call");

        try {
            //拿到系统的Instrumentation
            Instrumentation baseInstrumentation = getCurrInstrumentation();

            // Factory mode: creation is intercepted through the wrapped factories, so the
            // Instrumentation is left in place.
            if (!useDelegateInstrumentation()) {
                AppComponentFactory factory = black.android.app.AppComponentFactory.DEFAULT.get();
                if (!(factory instanceof com.androidx.app.AppComponentFactory)) {
                    black.android.app.AppComponentFactory.DEFAULT.set(
                            new com.androidx.app.AppComponentFactory(factory));
                }

                // The system context's LoadedApk holds its own factory copy, which would bypass
                // the wrapped default.
                Object loadedApk = ContextImpl.mPackageInfo.get(ActivityThread.getSystemContext.call(BlackBoxCore.mainThread()));
                factory = LoadedApk.mAppComponentFactory.get(loadedApk);
                if (!(factory instanceof com.androidx.app.AppComponentFactory)) {
                    LoadedApk.mAppComponentFactory.set(loadedApk, new com.androidx.app.AppComponentFactory(factory));
                }

                // Storing the unchanged base is what lets isBadEnv report success in this mode.
                sInstrumentation = baseInstrumentation;

                return;
            }

            //替换SystemInstrumentation
            if (delegateInstrumentation(baseInstrumentation)) {
                // The original is kept as mBaseInstrumentation so calls can be forwarded to it.
                BaseInstrumentationDelegate instrumentation = new AppInstrumentation();
                instrumentation.mBaseInstrumentation = baseInstrumentation;
                sInstrumentation = instrumentation;
                //通过反射得到系统现有的Instrumentation，然后替换掉
                ActivityThread.mInstrumentation.set(BlackBoxCore.mainThread(), instrumentation);
            }
        } catch (Exception e) {
            // A failure is only logged; sInstrumentation may stay null, leaving isBadEnv true.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBadEnv() {
        return sInstrumentation == null;
    }
}
