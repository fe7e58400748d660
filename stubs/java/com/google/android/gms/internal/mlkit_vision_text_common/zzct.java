// Stand-in for the ML Kit internal builder zzct (proto field tag of a FieldDescriptor); ML Kit is not on Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class zzct {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Field {
        int tag();
    }

    private int tag;

    public zzct a(int tag) {
        this.tag = tag;
        return this;
    }

    public Field b() {
        final int t = tag;
        return new Field() {
            @Override
            public int tag() {
                return t;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                return Field.class;
            }
        };
    }
}
