/*
 * Init state lives in static fields, and getInstance throws until init has succeeded. Init also
 * registers arouter-api's own routes through PluginRouteMap, which the public ARouter.init does
 * not do. Navigation completes the postcard itself and hands to _ARouter only routes it cannot
 * resolve and routes that are neither activities nor fragments.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.core.PluginRouteMap;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.service.BusinessService;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the forked ARouter's facade (the fork is not served): arouter-api 1.5.2's ARouter,
 * each member handing on to its _ARouter, plus the fork's addPluginRouteMap; activity and fragment routes
 * are started here against androidx, as the jetified library does.
 */
public final class ARouter {
    public static final String RAW_URI = "NTeRQWvye18AkPd6G";
    public static final String AUTO_INJECT = "wmHzgD4lOj5o4241";
    private static volatile ARouter instance;
    private static volatile boolean hasInit;
    private static Context appContext;
    public static ILogger logger;

    private ARouter() {
    }

    public static void init(Application application) {
        appContext = application;
        if (!hasInit) {
            logger = _ARouter.logger;
            hasInit = _ARouter.init(application);
            if (hasInit) {
                PluginRouteMap.addApiRoutes();
                _ARouter.afterInit();
            }
        }
    }

    public static ARouter getInstance() {
        if (!hasInit) {
            throw new InitException("ARouter::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (ARouter.class) {
                if (instance == null) {
                    instance = new ARouter();
                }
            }
        }
        return instance;
    }

    public static synchronized void openDebug() { _ARouter.openDebug(); }

    public static boolean debuggable() { return _ARouter.debuggable(); }

    public static synchronized void openLog() { _ARouter.openLog(); }

    public static synchronized void printStackTrace() { _ARouter.printStackTrace(); }

    public static synchronized void setExecutor(ThreadPoolExecutor tpe) { _ARouter.setExecutor(tpe); }

    public synchronized void destroy() {
        _ARouter.destroy();
        hasInit = false;
    }

    public static synchronized void enableAutoInject() { _ARouter.enableAutoInject(); }

    public static boolean canAutoInject() { return _ARouter.canAutoInject(); }

    public static void attachBaseContext() { _ARouter.attachBaseContext(); }

    public static synchronized void monitorMode() { _ARouter.monitorMode(); }

    public static boolean isMonitorMode() { return _ARouter.isMonitorMode(); }

    public static void setLogger(ILogger userLogger) { _ARouter.setLogger(userLogger); }

    public void inject(Object thiz) { _ARouter.inject(thiz); }

    public Postcard build(String path) { return _ARouter.getInstance().build(path); }

    public Postcard build(String path, String group) { return _ARouter.getInstance().build(path, group, false); }

    /** The fork's links name the route's group as their host (scheme://Group/name?args). */
    public Postcard build(Uri url) {
        // Any link with a host gets that host as its group; the public ARouter takes the group
        // from the path's first segment instead.
        if (url != null && url.getHost() != null && !url.getHost().isEmpty()) {
            return new Postcard("/" + url.getHost() + url.getPath(), url.getHost(), url, null);
        }
        return _ARouter.getInstance().build(url);
    }

    public <T> T navigation(Class<? extends T> service) { return _ARouter.getInstance().navigation(service); }

    public Object navigation(Context mContext, Postcard postcard, int requestCode, NavigationCallback callback) {
        // arouter-api 1.5.2 is built against the support library (the app's build jetifies it to androidx): its
        // activity and fragment routes are run here as the jetified library runs them, against androidx.
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            return _ARouter.getInstance().navigation(mContext, postcard, requestCode, callback);
        }
        // Unlike the public library, activity routes start here on the calling thread with no
        // interceptors, and the postcard's action and transition animations are not applied.
        if (postcard.getType() == RouteType.ACTIVITY) {
            Context context = mContext != null ? mContext : appContext;
            Intent intent = new Intent(context, postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            if (postcard.getFlags() != 0) {
                intent.setFlags(postcard.getFlags());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, postcard.getOptionsBundle());
            } else {
                context.startActivity(intent, postcard.getOptionsBundle());
            }
            if (callback != null) {
                callback.onArrival(postcard);
            }
            return null;
        }
        if (postcard.getType() == RouteType.FRAGMENT) {
            try {
                Object instance = postcard.getDestination().getConstructor().newInstance();
                if (instance instanceof androidx.fragment.app.Fragment) {
                    ((androidx.fragment.app.Fragment) instance).setArguments(postcard.getExtras());
                }
                return instance;
            } catch (Exception e) {
                logger.error(ILogger.defaultTag, "Fetch fragment instance error, " + e);
                return null;
            }
        }
        Object result = _ARouter.getInstance().navigation(mContext, postcard, requestCode, callback);
        // The fork's routed services run for the link that named them.
        if (result instanceof BusinessService) {
            ((BusinessService) result).run(postcard.getUri(), mContext, postcard.getExtras());
        }
        return result;
    }

    public boolean addRouteGroup(IRouteGroup group) { return _ARouter.getInstance().addRouteGroup(group); }

    /** The fork's plugin routes: a module's route groups and services join the ones found at init; null adds none. */
    public void addPluginRouteMap(IPluginInitalizer plugin) {
        if (plugin != null) {
            PluginRouteMap.add(plugin);
        }
    }
}
