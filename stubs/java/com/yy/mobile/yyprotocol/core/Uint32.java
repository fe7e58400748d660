// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Uint32 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Uint32 extends Number implements Comparable<Uint32> {
    private final long value;

    public Uint32(long value) {
        this.value = value & 0xffffffffL;
    }

    public Uint32(int value) {
        this((long) (value & 0xffffffffL));
    }

    public Uint32(String value) {
        this(Long.parseLong(value));
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(Uint32 o) {
        return Long.compare(value, o.value);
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
