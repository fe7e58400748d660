/*
 * Keeps the low 8 bits of a long as an int from 0 to 255, and compares and hashes by that value.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 8-bit value of the pack protocol.
 */
public class Uint8 {
    private final int value;

    public Uint8(long value) {
        // A signed byte of -1 from Unpack becomes 255, and 256 becomes 0.
        this.value = (int) (value & 0xFF);
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint8 && (((Uint8) o).value == value);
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
