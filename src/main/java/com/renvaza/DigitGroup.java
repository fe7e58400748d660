/*
 * An immutable type-and-id pair for a broadcast group; it keeps Object's identity equals and
 * hashCode, so equal fields don't make equal keys.
 */
package com.renvaza;

/**
 * A broadcast group: its type and id.
 */
public class DigitGroup {
    private final long type;
    private final long id;

    public DigitGroup(long type, long id) {
        this.type = type;
        this.id = id;
    }

    public long getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DigitGroup{" + type + ", " + id + '}';
    }
}
