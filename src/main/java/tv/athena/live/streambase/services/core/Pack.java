package tv.athena.live.streambase.services.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the pack protocol: little-endian integers, byte strings led by a 16- or 32-bit length.
 */
public class Pack {
    private ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);

    private void ensure(int more) {
        if (buffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more))
                    .order(ByteOrder.LITTLE_ENDIAN);
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    public Pack push(Uint8 value) {
        ensure(1);
        buffer.put((byte) value.intValue());
        return this;
    }

    public Pack push(Uint16 value) {
        ensure(2);
        buffer.putShort((short) value.intValue());
        return this;
    }

    public Pack push(Uint32 value) {
        ensure(4);
        buffer.putInt((int) value.longValue());
        return this;
    }

    /**
     * Bytes led by a 16-bit length.
     */
    public Pack push(byte[] data) {
        ensure(2 + data.length);
        buffer.putShort((short) data.length);
        buffer.put(data);
        return this;
    }

    /**
     * UTF-8 text led by a 16-bit length.
     */
    public Pack push(String text) {
        return push(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Bytes led by a 32-bit length.
     */
    public Pack pushString32(byte[] data) {
        ensure(4 + data.length);
        buffer.putInt(data.length);
        buffer.put(data);
        return this;
    }

    /**
     * Bytes as they are, with no length.
     */
    public Pack pushNoTag(byte[] data) {
        ensure(data.length);
        buffer.put(data);
        return this;
    }

    public byte[] toBytes() {
        byte[] out = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, out, 0, out.length);
        return out;
    }
}
