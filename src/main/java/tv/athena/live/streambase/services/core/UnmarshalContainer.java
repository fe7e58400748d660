/*
 * Fills the given map from a 32-bit count followed by that many pairs of key and length-led UTF-8
 * string.
 */
package tv.athena.live.streambase.services.core;

import java.util.Map;

/**
 * Reads what MarshalContainer writes.
 */
public class UnmarshalContainer {
    public static void unmarshalMapUint16String(Unpack unpack, Map<Uint16, String> map) {
        long count = unpack.popUint32().longValue();
        for (long i = 0; i < count; i++) {
            Uint16 key = unpack.popUint16();
            // A repeated key keeps the last string read for it.
            map.put(key, unpack.popString());
        }
    }
}
