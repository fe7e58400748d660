/*
 * Reads forward through a little-endian buffer. Each pop consumes the bytes it returns, so calls
 * must follow the order the fields were pushed. A null array reads as empty.
 */
package tv.athena.live.streambase.services.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads what Pack writes, in the same order. Reading past the end throws.
 */
public class Unpack {
    protected final ByteBuffer buffer;

    public Unpack(byte[] data) {
        this.buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public Uint8 popUint8() {
        return new Uint8(buffer.get());
    }

    public Uint16 popUint16() {
        return new Uint16(buffer.getShort());
    }

    public Uint32 popUint32() {
        return new Uint32(buffer.getInt());
    }

    public byte[] popBytes() {
        // Masked so the 16-bit length reads as unsigned, up to 65535. If the length is longer than
        // what remains, get throws.
        int length = buffer.getShort() & 0xFFFF;
        byte[] out = new byte[length];
        buffer.get(out);
        return out;
    }

    public byte[] popBytes32() {
        long length = buffer.getInt() & 0xFFFFFFFFL;
        // Checked before allocating, so a length too large fails with both numbers in the message
        // instead of allocating a huge array first.
        if (length > buffer.remaining()) {
            throw new IllegalStateException("pack too short: " + length + " > " + buffer.remaining());
        }
        byte[] out = new byte[(int) length];
        buffer.get(out);
        return out;
    }

    public String popString() {
        return new String(popBytes(), StandardCharsets.UTF_8);
    }

    public int getPosition() {
        return buffer.position();
    }

    public int getLimit() {
        return buffer.limit();
    }

    /**
     * The bytes not read yet.
     */
    public byte[] toArray() {
        byte[] out = new byte[buffer.remaining()];
        // Reads through a duplicate, so the position does not move and later pops still see these
        // bytes.
        buffer.duplicate().get(out);
        return out;
    }
}
