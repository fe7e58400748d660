/*
 * A value key pairing a broadcast group's type and id with an app-id filter; equals and hashCode
 * compare the array's contents, so two instances built from separate arrays with equal elements
 * match as map or set keys.
 */
package com.renvaza;

import java.util.Arrays;

/**
 * A broadcast group and the app ids whose messages are wanted from it. Equal when all three match.
 */
public class DigitGroupAndAppIds {
    private final long type;
    private final long id;
    private final int[] appIds;

    public DigitGroupAndAppIds(long type, long id, int[] appIds) {
        this.type = type;
        this.id = id;
        this.appIds = appIds;
    }

    public long getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public int[] getAppIds() {
        return appIds;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DigitGroupAndAppIds)) {
            return false;
        }
        DigitGroupAndAppIds other = (DigitGroupAndAppIds) o;
        return type == other.type && id == other.id && Arrays.equals(appIds, other.appIds);
    }

    @Override
    public int hashCode() {
        // Example: type 1, id 2 and a null appIds give 1*31 + 2*17 + 0 = 65, since
        // Arrays.hashCode(null) is 0 and Arrays.equals treats two nulls as equal.
        return Long.hashCode(type) * 31 + Long.hashCode(id) * 17 + Arrays.hashCode(appIds);
    }

    @Override
    public String toString() {
        return "DigitGroupAndAppIds{" + type + ", " + id + ", " + Arrays.toString(appIds) + '}';
    }
}
