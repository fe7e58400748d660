/*
 * Sequential reader over a byte array slice: a wrapped ByteBuffer holds the read position, and
 * each read consumes its value's width and advances it, so fields must be read in the order
 * written. Byte order is little-endian unless a constructor is given another. Variable-length
 * fields use either a two-byte unsigned length (readShortBytes, readString) or a four-byte length
 * checked against the remaining bytes (readCheckedBytes).
 */
package com.duowan.basesdk.protocol;

import android.annotation.SuppressLint;

import com.yy.mobile.yyprotocol.core.Int64;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.Uint8;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Unpack {
    protected ByteBuffer buffer;

    public Unpack(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public Unpack(byte[] buffer, int offset, int maxLength) {
        this(buffer, offset, maxLength, ByteOrder.LITTLE_ENDIAN);
    }

    public Unpack(byte[] buffer, ByteOrder byteOrder) {
        this(buffer, 0, buffer.length, byteOrder);
    }

    /**
     * wrap shares the array instead of copying it, and sets position to offset and limit to offset
     * + maxLength, so reads cannot pass that limit.
     */
    public Unpack(byte[] buffer, int offset, int maxLength, ByteOrder byteOrder) {
        this.buffer = ByteBuffer.wrap(buffer, offset, maxLength);
        this.buffer.order(byteOrder);
    }

    @SuppressLint("DefaultLocale")
	private String bufferToHex() {
        // Copies the remaining bytes and then restores the position, so toString consumes no
        // input. Bytes print without zero padding: 0x0A 0xFF gives "A FF ".
        int off = this.buffer.remaining();
        byte[] b = new byte[off];
        int position = this.buffer.position();

        this.buffer.get(b);
        ((Buffer) this.buffer).position(position);

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < off; ++i)
        {
            buf.append(Integer.toHexString(b[i] & 0xFF).toUpperCase()).append(" ");
        }

        return buf.toString();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public boolean readBoolean() {
        return this.buffer.get() == 1;
    }

    public byte[] readShortBytes() {
        // The length is read as a signed short and masked to 0..65535, so bytes FF FF become
        // 65535. It is not checked against remaining, so a short buffer makes get throw
        // BufferUnderflowException.
        byte[] s = new byte[toUnsignedShort(this.buffer.getShort())];

        this.buffer.get(s);
        return s;
    }

    public byte[] readIntBytes() {
        return readCheckedBytes();
    }

    public byte[] readCheckedBytes() {
        int len = this.buffer.getInt();
        int remaining = this.buffer.remaining();

        // A negative or oversized length is rejected only after its four bytes were consumed.
        if (len < 0 || len > remaining) {
            throw new UnpackException("size=" + len
                + ",but remaining=" + remaining);
        }

        byte[] s = new byte[len];
        this.buffer.get(s);
        return s;
    }

    public byte readByte() {
        return this.buffer.get();
    }

    public byte[] readBytesRange(int start,
            int end) {
        // Only end - start matters: the bytes come from the current position, not from index
        // start.
        byte[] dst = new byte[(end - start)];

        this.buffer.get(dst, 0, end - start);
        return dst;
    }

    public Int64 readInt64() {
        return new Int64(this.buffer.getLong());
    }

    public int readInt() {
        return this.buffer.getInt();
    }

    public long readLong() {
        return this.buffer.getLong();
    }

    public String readString() {
        try {
            byte[] b = this.readShortBytes();

            return new String(b, "utf-8");

        } catch (UnsupportedEncodingException e) {
            throw new UnpackException();
        }
    }

    public String readStringWithCharset(final String charset) {
        try {
            byte[] b = this.readShortBytes();

            return new String(b, charset);

        } catch (UnsupportedEncodingException e) {
            throw new UnpackException();
        }
    }

    public String readIntLengthString() {
        try {
            byte[] b = readCheckedBytes();

            return new String(b, "utf-8");

        } catch (UnsupportedEncodingException e) {
            throw new UnpackException();
        }
    }

    public Uint16 readUint16() {
        // Masking turns the sign-extended short into 0..65535.
        return new Uint16(this.buffer.getShort() & 0xffff);
    }

    public Uint32 readUint32() {
        return new Uint32(this.buffer.getInt());
    }

    public Uint64 readUint64() {
        return new Uint64(this.buffer.getLong());
    }

    public Uint8 readUint8() {
        return new Uint8(this.buffer.get() & 0xff);
    }

    public int remaining() {
        return this.buffer.remaining();
    }

    public int toUnsignedShort(short val) {
        return val & 0xffff;
    }

    @Override
    public String toString() {
        return "Pack [buffer=" + bufferToHex() + "]";
    }


}
