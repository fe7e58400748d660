// Shared base of the stand-ins for the YY protocol number types of this folder (Uint8, Uint16, Uint32, Uint64,
// Int64; the maker's protocol library, not served): the value, already cut to the type's width by the subclass.
package com.yy.mobile.yyprotocol.core;

public abstract class ProtocolNumber<T extends ProtocolNumber<T>> extends Number implements Comparable<T> {
    final long value;

    ProtocolNumber(long value) {
        this.value = value;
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
    public int compareTo(T o) {
        return Long.compare(value, o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ProtocolNumber<?>) o).value == value;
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
