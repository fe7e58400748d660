/*
 * Wraps a possibly null value and runs a callback depending on whether it is null: notNull runs a
 * Function with the value and nullable runs a NullFunction. Each returns an optional, so the two
 * can be chained on one value. All null values share the single EMPTY instance.
 */
package com.yy.android.sniper.api.utils;

/**
 * Optional 替代品
 */
public class CompatOptional<T> {

    private static final CompatOptional<?> EMPTY = new CompatOptional<>();

    private T value;

    private static <T> CompatOptional<T> empty() {
        @SuppressWarnings("unchecked")
        CompatOptional<T> r = (CompatOptional<T>) EMPTY;
        return r;
    }

    public static <T> CompatOptional<T> ofNullable(T value) {
        return value == null ? empty() : new CompatOptional<>(value);
    }
    public <R> CompatOptional<R> notNull(Function<? super T> function) {
        if (value == null) {
            return empty();
        } else {
            function.apply(value);
            // The same instance is returned under a cast type without transforming the value, so a
            // nullable chained after this checks the same value.
            return (CompatOptional<R>) this;
        }
    }
    public <R> CompatOptional<R> nullable(NullFunction function) {
        if (value == null) {
            function.apply();
            // After the callback runs, the shared empty instance comes back, so a following
            // notNull does nothing.
            return empty();
        } else {
            return (CompatOptional<R>) this;
        }
    }

    private CompatOptional() {
        this.value = null;
    }

    private CompatOptional(T value) {
        this.value = value;
    }

    public interface Function<T> {
        void apply(T t);
    }

    public interface NullFunction {
        void apply();
    }
}
