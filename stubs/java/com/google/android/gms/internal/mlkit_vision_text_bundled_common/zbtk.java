// Stand-in for the ML Kit internal zbtk: d(value) is the size in bytes of value as a protobuf varint.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class zbtk {
    public static int d(int value) {
        if (value < 0) {
            return 10;
        }
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }
}
