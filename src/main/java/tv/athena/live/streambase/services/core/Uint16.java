/*
 * Keeps the low 16 bits of a long as a non-negative int, so equality and hash depend on those bits
 * alone.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 16-bit value of the pack protocol.
 */
public class Uint16 {
    private final int value;

    public Uint16(long value) {
        // Masking wraps: 65537 becomes 1, and a short of -1 read by Unpack, sign-extended, becomes
        // 65535.
        this.value = (int) (value & 0xFFFF);
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint16 && (((Uint16) o).value == value);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
