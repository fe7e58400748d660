/*
 * Wraps a native HTTP server bound to a Unix socket name: the constructor creates the native
 * instance and keeps its handle, which start, stop, shutdown and testRequest then pass through the
 * JNI bridge. Host lookups run the other way: once setUnixSocketGslb stores a resolver delegate
 * and registers this object with native code, native code calls nativeCallGslbLookup, which asks
 * the delegate and returns the addresses formatted with the port as a string. start refuses to run
 * until library init has finished.
 */
package org.chromium.unix_socket_http_server;

import android.util.Log;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.net.CronetHttpServer;
import org.chromium.net.ICronetHostResolverDelegate;
import org.chromium.net.impl.CronetHostResolver;
import org.chromium.net.impl.CronetLibraryLoader;

import java.net.InetAddress;

public class UnixSocketHttpServer extends CronetHttpServer.HttpServer {
    private static String TAG = "UnixSocketHttpServer";

    /**
     * Native server handle returned by createUnixSocketHttpServerInstance; it stays 0 only if the
     * constructor never assigned it.
     */
    private long mServerInstance = 0;
    /**
     * While null, lookups from native code return an empty string instead of addresses.
     */
    private ICronetHostResolverDelegate mHostResolverDelegate = null;

    /**
     * Constructs a UnixSocketHttpServer implementation.
     *
     * @param unixSocketName unix socket name.
     */
    public UnixSocketHttpServer(String unixSocketName) {
        mServerInstance =
                UnixSocketHttpServerJni.get().createUnixSocketHttpServerInstance(unixSocketName);
    }

    /**
     * Called from native code; the port is not given to the delegate but is used when formatting
     * the returned addresses.
     */
    @CalledByNative
    private String nativeCallGslbLookup(String host, int port) {
        Log.i(TAG, "nativeCallGslbLookup host: " + host + ", port: " + port);
        String result = "";
        if (mHostResolverDelegate != null) {
            InetAddress[] iparray = mHostResolverDelegate.lookup(host, 0L, 0L, null);
            result = CronetHostResolver.IPAddessArrayToString(iparray, port);
        }
        return result;
    }

    @Override
    public void setUnixSocketGslb(ICronetHostResolverDelegate hostResolverDelegate) {
        // The delegate is stored before registering with native code, so a callback that arrives
        // right after registration already sees it.
        mHostResolverDelegate = hostResolverDelegate;
        UnixSocketHttpServerJni.get().setSocketHttpServer(this);
    }

    @Override
    public void shutdown() {
        UnixSocketHttpServerJni.get().shutdown(mServerInstance);
    }

    @Override
    public void start() {
        // Throws instead of starting when Cronet's init thread has not finished, so callers must
        // retry later.
        if (!CronetLibraryLoader.isInitThreadInitDone()) {
            throw new RuntimeException("Cronet engine not init done. Pls start later.");
        }
        UnixSocketHttpServerJni.get().start(mServerInstance);
    }

    @Override
    public void stop() {
        UnixSocketHttpServerJni.get().stop(mServerInstance);
    }

    @Override
    public void testRequest(String path, String methond, String header, String value, String body) {
        UnixSocketHttpServerJni.get().testRequest(mServerInstance, path, methond, header, value,
                body);
    }

    /**
     * Implemented by UnixSocketHttpServerJni, which forwards each call to GEN_JNI.
     */
    public interface Natives {
        long createUnixSocketHttpServerInstance(String unixSocketName);

        void setSocketHttpServer(UnixSocketHttpServer socketHttpServer);
        void shutdown(long serverInstance);
        int start(long serverInstance);
        void stop(long serverInstance);
        void testRequest(long serverInstance, String path, String methond, String header,
                String value, String body);
    }
}
