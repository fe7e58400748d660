/*
 * Holds one byte array that merge grows by replacing it with a new array holding the old bytes
 * followed by the new ones. Every merge therefore copies both inputs in full, and byteMerge needs
 * both arrays to be non-null.
 */
package tv.athena.live.streambase.services.core;

import androidx.annotation.Keep;

/**
 * Holds a byte array that can be extended by appending more bytes.
 */
@Keep
public class ByteString {

    private byte[] bytes;

    public ByteString() {
    }

    public ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static byte[] byteMerge(byte[] byte1, byte[] byte2) {
        byte[] byte3 = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, byte3, 0, byte1.length);
        System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
        return byte3;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public void merge(byte[] newBytes) {
        // A merge before any bytes are set fails with NullPointerException, since byteMerge reads
        // byte1.length.
        this.bytes = byteMerge(this.bytes, newBytes);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
