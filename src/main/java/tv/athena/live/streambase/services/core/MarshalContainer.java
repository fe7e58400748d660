package tv.athena.live.streambase.services.core;

import java.util.Map;

/**
 * Writes containers in the pack protocol: a 32-bit count, then each entry.
 */
public class MarshalContainer {
    public static void marshalMapUint16String(Pack pack, Map<Uint16, String> map) {
        pack.push(new Uint32(map.size()));
        for (Map.Entry<Uint16, String> entry : map.entrySet()) {
            pack.push(entry.getKey());
            pack.push(entry.getValue());
        }
    }
}
