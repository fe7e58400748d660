/*
 * Initialises Hydra, installs StandInPcPeer, takes the Service singleton and logs out so the base
 * service reports not ready. Four phases then run in a fixed order. A request before login must
 * fail with SvcUnReady. After login, an AuthTokenReq gets code 0 and a token starting "pc-token-".
 * A PingReq with min 99 under RetryStrategy(1, 50) is sent twice and ends in RequestTimeout. A
 * Broadcast registered for PreviewPcCallNotice receives the peer's notice with code 1. Between
 * checks, await runs the main looper so callbacks posted there get delivered.
 */
package tv.athena.live.streambase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dorlania.pcpeer.StandInPcPeer;
import com.google.protobuf.nano.MessageNano;
import com.renvaza.Hydra;
import com.renvaza.Token;
import com.yy.miaoyan.auth.domain.pb.nano.Auth;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.athena.live.streambase.services.base.Broadcast;
import tv.athena.live.streambase.services.base.LaunchCompletion;
import tv.athena.live.streambase.services.base.LaunchFailure;
import tv.athena.live.streambase.services.base.Operation;
import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.retrystrategies.RetryStrategy;

/**
 * The PC signalling over the Hydra channel (native link stand-in and stand-in PC peer): a request of
 * service 1020 gets the PC's answer, a PC notice reaches the broadcast registered for it, and nothing
 * goes out before the channel has logged in, and an unanswered request is sent again and then times out.
 */
@RunWith(RobolectricTestRunner.class)
public class PcSignallingTest {
    /**
     * Each request operation is given this final service type, and the broadcast returns the same
     * value, so both sides go through the same service type.
     */
    private static final int SVC = 2024;

    /**
     * Polls up to 1500 times. Each round idles the main looper 10 ms and sleeps 10 ms, giving
     * roughly 15 s of looper time. The final assert makes a timeout fail the test instead of going
     * on with a null result.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds an operation with max 1020 and the given min. Its packing step writes the serialized
     * message without a tag and returns 0, and onUnpack stays empty because results are read in
     * the LaunchCompletion.
     */
    private static Operation request(int min, MessageNano req) {
        Operation op = new Operation() {
            @Override
            public long calcPackSize(Pack pack) {
                pack.pushNoTag(MessageNano.toByteArray(req));
                return 0;
            }

            @Override
            public void onUnpack(int finalSvcType, Unpack unpack) {
            }

            @Override
            public IChannel getChannel() {
                return null;
            }

            @Override
            public PackType getPackType() {
                return PackType.Normal;
            }

            @Override
            public int getMax() {
                return 1020;
            }

            @Override
            public int getMin() {
                return min;
            }
        };
        op.setFinalSvcType(SVC);
        return op;
    }

    @Test
    public void requestsAndNoticesTravelBetweenAppAndPc() throws Exception {
        Hydra.SvcInitExtendParam param = new Hydra.SvcInitExtendParam();
        param.appFaction = 1;
        Hydra.initSvc(RuntimeEnvironment.getApplication(), "app", "secret", param);
        StandInPcPeer peer = StandInPcPeer.install();
        Service service = Service.getInstance();
        // Logging out right after init means the first launch meets a not-ready service, whatever
        // state initSvc left.
        Hydra.logout();
        await(() -> !BaseServiceAccess.ready());

        AtomicReference<LaunchFailure> early = new AtomicReference<>();
        // This completion only overrides onLaunchFailed, because this request is expected to fail
        // with SvcUnReady.
        service.launchWithRetry(request(Auth.AuthTokenReq.CMD_ID, new Auth.AuthTokenReq()), new LaunchCompletion() {
            @Override
            public void onLaunchFailed(LaunchFailure failure, String msg) {
                early.set(failure);
            }
        }, new RetryStrategy());
        await(() -> early.get() != null);
        assertEquals(LaunchFailure.SvcUnReady, early.get());

        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        // Logs in as uid 7 with an anonymous token. Both the login callback and BaseService
        // readiness are awaited, since one can come before the other.
        Hydra.login(7, new Token(10, "Anonymous".getBytes(), "", "dev"), new Hydra.Completion() {
            @Override
            public void onSuccess() {
                loggedIn.set(true);
            }

            @Override
            public void onFailed(com.renvaza.Code code) {
                loggedIn.set(false);
            }
        });
        await(() -> loggedIn.get() != null && BaseServiceAccess.ready());

        AtomicReference<Auth.AuthTokenResp> token = new AtomicReference<>();
        service.launchWithRetry(request(Auth.AuthTokenReq.CMD_ID, new Auth.AuthTokenReq()), new LaunchCompletion() {
            @Override
            public void onLaunchSuccess(int opId, int responseNumber, Unpack unpack) {
                try {
                    // Parses the answer from the unpacked bytes. A parse error is rethrown as
                    // AssertionError, which leaves token null, so the await below fails.
                    token.set(MessageNano.mergeFrom(new Auth.AuthTokenResp(), unpack.toArray()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new RetryStrategy(0, 5000));
        await(() -> token.get() != null);
        assertEquals(0, token.get().code);
        assertTrue(token.get().token.startsWith("pc-token-"));

        AtomicReference<LaunchFailure> unanswered = new AtomicReference<>();
        service.launchWithRetry(request(99, new Auth.PingReq()), new LaunchCompletion() {
            @Override
            public void onLaunchFailed(LaunchFailure failure, String msg) {
                unanswered.set(failure);
            }
        }, new RetryStrategy(1, 50));
        await(() -> unanswered.get() != null);
        assertEquals(LaunchFailure.RequestTimeout, unanswered.get());
        // The peer's log of request ids shows exactly two requests for min 99 before the timeout.
        assertEquals(2, peer.requestIds().stream().filter(id -> id == 99).count());

        AtomicReference<Integer> noticeCode = new AtomicReference<>();
        // The broadcast is registered before callPreview so the notice cannot arrive unmatched. It
        // is keyed by max 1020, min PreviewPcCallNotice.CMD_ID and final type SVC.
        service.onBroadcast(new Broadcast() {
            @Override
            public void handleUnpack(Unpack unpack) {
                try {
                    noticeCode.set(MessageNano.mergeFrom(new Auth.PreviewPcCallNotice(), unpack.toArray()).code);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public int getMax() {
                return 1020;
            }

            @Override
            public int getMin() {
                return Auth.PreviewPcCallNotice.CMD_ID;
            }

            @Override
            public int getFinalSvcType() {
                return SVC;
            }
        });
        peer.callPreview();
        await(() -> noticeCode.get() != null);
        assertEquals(1, (int) noticeCode.get());
    }

    /**
     * Wraps the static BaseService.isServiceReady check behind a short name for use in the await
     * conditions.
     */
    private static final class BaseServiceAccess {
        static boolean ready() {
            return tv.athena.live.streambase.services.base.BaseService.isServiceReady();
        }
    }
}
