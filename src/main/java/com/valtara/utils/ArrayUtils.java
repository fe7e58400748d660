package com.valtara.utils;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * Matches the exact class only, so subclass instances are skipped; null elements are ignored.
     */
    public static int indexOfFirst(Object[] source, Class<?> clazz) {
        int index = -1;
        if (!isEmpty(source)) {
            for (Object src : source) {
                index++;
                if (src != null && clazz == src.getClass()) {
                    return index;
                }
            }
        }
        return -1;
    }

    public static int indexOfLast(Object[] source, Class<?> clazz) {
        if (!isEmpty(source)) {
            for (int i = source.length; i > 0; i--) {
                Object src = source[i - 1];
                if (src != null && src.getClass() == clazz) {
                    return i - 1;
                }
            }
        }
        return -1;
    }

    /**
     * Uses isInstance, so subclasses match and null never does; a negative arrayIndex throws.
     */
    public static int indexOfObject(Object[] array, Class<?> clazz, int arrayIndex) {
        if (array == null) return -1;
        for (int i = arrayIndex; i < array.length; i++) {
            if (clazz.isInstance(array[i]))
                return i;
        }
        return -1;
    }

    public static <T> T getFirst(Object[] source, Class<?> clazz) {
        int index = indexOfFirst(source, clazz);
        if (index != -1) {
            // Unchecked cast: a mismatched T fails with ClassCastException at the caller's
            // assignment.
            return (T) source[index];
        }
        return null;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static int[] toInt(Integer[] arr) {
        int[] to = new int[arr.length];
        // A null element throws NullPointerException when unboxed.
        for (int j = 0; j < arr.length; j++)
            to[j] = arr[j];
        return to;
    }

    public static int[] toInt(int[] arr) {
        int[] to = new int[arr.length];
        for (int j = 0; j < arr.length; j++)
            to[j] = arr[j];
        return to;
    }

    /**
     * size 0 returns null, not an empty array; a size above length pads with nulls, and a negative
     * size throws.
     */
    public static <T> T[] trimToSize(T[] array, int size) {
        if (array == null || size == 0)
            return null;
        else if (array.length == size)
            return array;
        else
            return Arrays.copyOf(array, size);
    }
}
