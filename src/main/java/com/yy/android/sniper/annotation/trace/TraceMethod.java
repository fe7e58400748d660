package com.yy.android.sniper.annotation.trace;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method whose calls are traced.
 */
@Retention(RetentionPolicy.CLASS)
public @interface TraceMethod {
}
