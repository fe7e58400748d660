/*
 * Loads a server class by name through the context's class loader, finds its public single-String
 * constructor, and keeps one static instance built from the socket file path. initialize must
 * succeed before start, stop, setUnixSocketGslb or testRequest, which forward to that instance and
 * throw a RuntimeException when there is none. shutdown forwards to the instance and then clears
 * both the instance and the cached constructor. Any reflection failure is logged and also clears
 * the cached constructor.
 */
package org.chromium.net;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CronetHttpServer {

    private static final String TAG = CronetHttpServer.class.getSimpleName();
    /**
     * Loaded reflectively; the class must extend HttpServer and declare a public constructor
     * taking the socket file path.
     */
    private static final String UnixSocketHttpServerClassName = "org.chromium.unix_socket_http_server.UnixSocketHttpServer";

    /**
     * Shared by every static method: set by initHttpServer, cleared by release, and the null
     * checks in the public methods depend on it.
     */
    private static HttpServer mHttpServer = null;
    /**
     * Needed by createHttpServer, which throws "not init!" while this is null.
     */
    private static Constructor<? extends HttpServer> mHttpServerCtor = null;

    /**
     * Returns true once the constructor is found and an instance exists after initHttpServer
     * returns. An instantiation failure is logged and initialize then returns false.
     */
    public static boolean initialize(Context context, String socketFile) {
        boolean success = false;
        ClassLoader cronetClassLoader = context.getClassLoader();

        try {
            // asSubclass throws ClassCastException when the loaded class does not extend
            // HttpServer, and that exception is not one of the two caught below.
            Class<? extends HttpServer> clazz = cronetClassLoader.loadClass(UnixSocketHttpServerClassName).asSubclass(HttpServer.class);
            mHttpServerCtor = clazz.getConstructor(String.class);
            // Creates an instance only if none exists, so a second initialize keeps the first
            // server even when given a different socketFile.
            initHttpServer(socketFile);
            // If newInstance failed, createHttpServer has already logged it and returned null, so
            // initialize reports false.
            success = mHttpServer != null;
        } catch (NoSuchMethodException nsme) {
            logReflectiveOperationException(UnixSocketHttpServerClassName, true, nsme);
        } catch (ClassNotFoundException cnfe) {
            logReflectiveOperationException(UnixSocketHttpServerClassName, true, cnfe);
        }

        return success;
    }

    /**
     * Every caller here passes true, so failures are logged at error level. Clearing the
     * constructor means a later createHttpServer throws until initialize looks the constructor up
     * again.
     */
    private static void logReflectiveOperationException(String classname, boolean fallingBackToBundled, Exception e) {
        String str = "Unable to load provider class: " + classname;
        if (fallingBackToBundled) {
            Log.e(TAG, str, e);
        } else {
            Log.isLoggable(TAG, Log.DEBUG);
        }
        destroyHttpServerCtor();
    }

    /**
     * Synchronized on the class together with the destroy methods, so two concurrent initialize
     * calls create at most one instance.
     */
    private static synchronized void initHttpServer(String socketFile) {
        if (mHttpServer == null) {
            mHttpServer = createHttpServer(socketFile);
        }
    }

    private static synchronized void destroyHttpServer() {
        if (mHttpServer != null) {
            mHttpServer = null;
        }
    }

    private static synchronized void destroyHttpServerCtor() {
        if (mHttpServerCtor != null) {
            mHttpServerCtor = null;
        }
    }


    /**
     * Exceptions thrown by the constructor itself arrive wrapped in InvocationTargetException;
     * every reflection failure is logged and yields null.
     */
    private static HttpServer createHttpServer(String socketFile) {
        HttpServer httpServer = null;
        if (mHttpServerCtor != null) {

            try {
                httpServer = mHttpServerCtor.newInstance(socketFile);
            } catch (InstantiationException e) {
                logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            } catch (InvocationTargetException e) {
                logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            } catch (IllegalAccessException e) {
               logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            }
        } else {
            throw new RuntimeException("not init!");
        }

        return httpServer;
    }

    /**
     * Clears the instance before the constructor, so a later initialize starts from a fully empty
     * state.
     */
    private static void release()
    {
        destroyHttpServer();
        destroyHttpServerCtor();
    }


    /**
     * 启动 httpServer
     */
    public static void start() {
        if (mHttpServer != null) {
            mHttpServer.start();
        } else {
            throw new RuntimeException("Not instance unix socket http server.");
        }
    }

    /**
     * 关闭 httpServer 。如需再次start，需要再次initialize
     */
    public static void shutdown() {
        if (mHttpServer != null) {
            mHttpServer.shutdown();
        }

        // Runs even when no instance exists, so it also drops a constructor left behind by a
        // failed initialize.
        release();
    }

    /**
     * 停止 httpServer
     */
    public static void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop();
        } else {
            throw new RuntimeException("Not instance unix socket http server.");
        }
    }

    /**
     * 设置GSLB域名解析接口
     */
    public static void setUnixSocketGslb(ICronetHostResolverDelegate gslbOptimalBestIp) {
        if (mHttpServer != null) {
            mHttpServer.setUnixSocketGslb(gslbOptimalBestIp);
        } else {
            throw new RuntimeException("Not instance unix socket http server.");
        }
    }

    /**
     * 发送测试请求
     */
    public static void testRequest(String url, String callback, String ip, String urlHost, String port) {
        if (mHttpServer != null) {
            mHttpServer.testRequest(url, callback, ip, urlHost, port);
        } else {
            throw new RuntimeException("Not instance unix socket http server.");
        }
    }

    /**
     * Base type the reflectively loaded class must extend; each static method of the outer class
     * forwards to the matching method here.
     */
    public abstract static class HttpServer {

        public abstract void start();
        public abstract void shutdown();
        public abstract void stop();
        public abstract void setUnixSocketGslb(ICronetHostResolverDelegate gslbOptimalBestIp);
        public abstract void testRequest(String url, String callback, String ip, String urlHost, String port);
    }
}
