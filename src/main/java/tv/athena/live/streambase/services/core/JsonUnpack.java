package tv.athena.live.streambase.services.core;

/**
 * The reply of a Jsonp operation: its bytes are JSON text, read whole through toArray.
 */
public class JsonUnpack extends Unpack {
    public JsonUnpack(byte[] data) {
        super(data);
    }
}
