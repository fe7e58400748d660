/*
 * Implements UnixSocketHttpServer.Natives by forwarding each call, with its arguments unchanged,
 * to the matching static method in GEN_JNI and returning its result. get() chooses the
 * implementation: with testing enabled, a mock installed through TEST_HOOKS takes precedence, and
 * if none is set while mocks are required it throws. Otherwise it checks the native library status
 * and returns a new forwarding instance.
 */
package org.chromium.unix_socket_http_server;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.annotations.CheckDiscard;
import org.chromium.base.natives.GEN_JNI;

@CheckDiscard("crbug.com/993421")
final class UnixSocketHttpServerJni implements UnixSocketHttpServer.Natives {
    public static final JniStaticTestMocker<UnixSocketHttpServer.Natives> TEST_HOOKS =
            new JniStaticTestMocker<UnixSocketHttpServer.Natives>() {
        @Override
        public void setInstanceForTesting(UnixSocketHttpServer.Natives instance) {
            // A mock can only be installed when GEN_JNI testing is enabled; otherwise this throws
            // and testInstance stays unchanged.
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            testInstance = instance;
        }
    };
    /**
     * Static, so one installed mock is shared by every later get() call; null means no mock.
     */
    private static UnixSocketHttpServer.Natives testInstance;

    public UnixSocketHttpServerJni() {}

    /**
     * A new forwarding object is returned on each call; it holds no state, so no instance is
     * cached.
     */
    public static UnixSocketHttpServer.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native "
                    + "implementation for org.chromium.unix_socket_http_server.UnixSocketHttpServ"
                    + "er.Natives. The current configuration requires all native implementations t"
                    + "o have a mock instance.");
            }
        }
        // Runs only on the non-mock path, before any real native method can be reached through the
        // returned object.
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new UnixSocketHttpServerJni();
    }

    @Override
    public long createUnixSocketHttpServerInstance(String unixSocketName) {
        // The returned handle is what UnixSocketHttpServer stores and passes back to start, stop,
        // shutdown and testRequest.
        return GEN_JNI
                .org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_createUnixSocketHttpServerInstance(
                        unixSocketName);
    }

    @Override
    public void setSocketHttpServer(UnixSocketHttpServer unixSocketHttpServer) {
        // Hands the Java object itself to native code so it can later call nativeCallGslbLookup on
        // it.
        GEN_JNI.org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_setSocketHttpServer(
                unixSocketHttpServer);
    }

    @Override
    public void shutdown(long serverInstance) {
        GEN_JNI.org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_shutdown(
                serverInstance);
    }

    @Override
    public int start(long serverInstance) {
        // Returns the native start result as an int.
        return GEN_JNI.org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_start(
                serverInstance);
    }

    @Override
    public void stop(long serverInstance) {
        GEN_JNI.org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_stop(serverInstance);
    }

    @Override
    public void testRequest(long serverInstance, String path, String methond, String header,
            String value, String body) {
        GEN_JNI.org_chromium_unix_1socket_1http_1server_UnixSocketHttpServer_testRequest(
                serverInstance, path, methond, header, value, body);
    }
}
