/*
 * Keeps the low 32 bits of a long as a non-negative long, so equality and hash follow those bits.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 32-bit value of the pack protocol.
 */
public class Uint32 {
    private final long value;

    public Uint32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public int intValue() {
        // Narrows back to 32 bits: a stored 4294967295 returns -1 here, while longValue keeps
        // 4294967295.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint32 && (((Uint32) o).value == value);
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
