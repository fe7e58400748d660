/*
 * Encodes requests with Mob.encodeRequest and feeds the bytes to Mob.decodeResponse, checking what
 * reaches the handler. The second test builds a large frame by hand around a zlib stream cut in
 * half. It decodes that frame on a daemon thread joined for at most ten seconds, so a decoder that
 * never returns leaves the result null and fails the test instead of stalling the run.
 */
package tv.athena.live.streambase.services.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mob frame of the signalling: ids, the cookie that routes a reply back and the body come back
 * out as they went in, in the plain form and in the large form with its body compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class MobTest {
    /**
     * Returns what the handler got: for onResponse, the ids, cookie and data as a four-element
     * array; for onError, an empty array. It returns null if decodeResponse returned before either
     * callback fired.
     */
    private static Object[] decode(byte[] frame, boolean large) {
        AtomicReference<Object[]> out = new AtomicReference<>();
        Mob.decodeResponse(frame, large, 2024, new Mob.ResponseHandler() {
            @Override
            public void onResponse(int serviceId, int categoryId, String cookie, byte[] data) {
                out.set(new Object[]{serviceId, categoryId, cookie, data});
            }

            @Override
            public void onError() {
                out.set(new Object[0]);
            }
        });
        return out.get();
    }

    @Test
    public void framesKeepIdsCookieAndBody() {
        byte[] body = new byte[70000];
        Arrays.fill(body, (byte) 7);
        Mob.setBusinessHeaderParams(new HashMap<>());
        // Compression is switched on before the large frame is encoded, and the 70000 equal bytes
        // must come back unchanged.
        Mob.zLibCompress(true);
        byte[] large = Mob.encodeRequest(1020, 11, 0, "sv==Service5", true, 2024, body);
        Object[] got = decode(large, true);
        assertEquals(1020, got[0]);
        assertEquals(11, got[1]);
        assertEquals("sv==Service5", got[2]);
        assertArrayEquals(body, (byte[]) got[3]);

        byte[] plain = Mob.encodeRequest(1020, 43, 0, "", false, 2024, new byte[]{1, 2, 3});
        got = decode(plain, false);
        assertEquals(43, got[1]);
        // An empty cookie is expected back as null.
        assertEquals(null, got[2]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) got[3]);

        // A plain frame one byte short must reach onError.
        assertEquals(0, decode(Arrays.copyOf(plain, plain.length - 1), false).length);
    }

    @Test
    public void aCutCompressedBodyIsAnError() throws InterruptedException {
        byte[] body = new byte[4096];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 % 251);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(body);
        deflater.finish();
        byte[] zlib = new byte[8192];
        int zlen = deflater.deflate(zlib);
        deflater.end();

        Pack pack = new Pack();
        pack.push(new Uint16(1020));
        pack.push(new Uint16(11));
        MarshalContainer.marshalMapUint16String(pack, new HashMap<>());
        pack.push(new Uint16(0));
        pack.push(new Uint32(1));
        pack.push(new Uint32(body.length));
        // The declared body length is the full 4096 bytes, but only the first half of the
        // compressed stream follows it.
        pack.pushString32(Arrays.copyOf(zlib, zlen / 2));
        AtomicReference<Object[]> got = new AtomicReference<>();
        Thread decoding = new Thread(() -> got.set(decode(pack.toBytes(), true)));
        decoding.setDaemon(true);
        decoding.start();
        decoding.join(10000);
        assertEquals(0, got.get().length);
    }
}
