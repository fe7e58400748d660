/*
 * Implements CronetHostResolver.Natives by passing each call to the matching GEN_JNI static entry
 * point. get() returns a test mock when testing is enabled and one has been set, throws when
 * testing requires a mock but none is set, and otherwise checks that the native library is loaded
 * before returning a new forwarding instance.
 */
package org.chromium.net.impl;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.annotations.CheckDiscard;
import org.chromium.base.natives.GEN_JNI;

@CheckDiscard("crbug.com/993421")
final class CronetHostResolverJni implements CronetHostResolver.Natives {
    /**
     * Installing a mock is allowed only when GEN_JNI testing is enabled; otherwise it throws
     * instead of silently replacing native calls.
     */
    public static final JniStaticTestMocker<CronetHostResolver.Natives> TEST_HOOKS =
            new JniStaticTestMocker<CronetHostResolver.Natives>() {
        @Override
        public void setInstanceForTesting(CronetHostResolver.Natives instance) {
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            testInstance = instance;
        }
    };

    private static CronetHostResolver.Natives testInstance;

    public CronetHostResolverJni() {}

    public static CronetHostResolver.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for org.chromium.net.impl.CronetHostResolver.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);
        // The instance holds no state, so a new one per call forwards the same way as any other.
        return new CronetHostResolverJni();
    }

    @Override
	public long createCronetHostResolver(CronetHostResolver caller,boolean enableIpv6) {
        return GEN_JNI.org_chromium_net_impl_CronetHostResolver_createCronetHostResolver(caller,enableIpv6);
    }

    @Override
	public void onLookupSuccess(long nativptr,long reqId,String host,String result) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupSuccess(nativptr,reqId,host,result);
    }

    @Override
	public void onLookupError(long nativptr,long reqId,int errorCode) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupError(nativptr,reqId,errorCode);
    }
}
