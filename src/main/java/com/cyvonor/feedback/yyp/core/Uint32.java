/*
 * Keeps an int or long as its low 32 bits, read as unsigned, and compares instances by that value.
 */
package com.cyvonor.feedback.yyp.core;

/**
 * An unsigned 32-bit protocol number.
 */
public class Uint32 {
    private final long value;

    public Uint32(long value) {
        // The mask keeps only the low 32 bits, so toUInt(-1) holds 4294967295.
        this.value = value & 0xffffffffL;
    }

    public static Uint32 toUInt(int value) {
        return new Uint32(value);
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint32 && ((Uint32) o).value == value;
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
