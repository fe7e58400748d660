/*
 * Static helpers that read, write and call members by name through Java reflection, making members
 * accessible before use except in invokeObjectMethod. A failure is logged through Android's Log
 * and becomes a fallback result (null, -1 or 0) or a no-op instead of an exception.
 * getDeclaredField and getDeclaredMethod see only the given or runtime class. getField and
 * getMethod see public members, inherited ones included. The SuperClass variants walk up the
 * superclass chain.
 */
package com.yy.mobile.util.taskexecutor;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射帮助类
 */
public final class ReflectionHelper {

    /**
     * Returned by getIntFieldValue on failure; a field that really holds -1 reads the same.
     */
    public static final int INVALID_INT = -1;

    /**
     * Sees only fields declared by the runtime class itself and returns null when the field is
     * missing or unreadable. A null objSource throws NullPointerException, because getClass is
     * called outside the try.
     */
    public static Object getFieldValue(Object objSource, String fieldName) {
        Class cla = objSource.getClass();
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            return fie.get(objSource);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e2);
        }
        return null;
    }

    /**
     * Matches the declared type exactly, so a field typed ArrayList is not listed for List.class.
     * Static and private fields count too, and no match gives an empty list.
     */
    public static List<String> getFieldNamesOfType(final Class<?> objectClass, Class<?> fieldClazz) {
        Field[] declaredFields = objectClass.getDeclaredFields();
        final ArrayList<String> fieldNames = new ArrayList<>();
        for (Field field : declaredFields) {
            if (field.getType().equals(fieldClazz)) {
                fieldNames.add(field.getName());
            }
        }
        return fieldNames;
    }

    /**
     * getInt also widens byte, short and char fields. A long or Integer field fails and yields
     * INVALID_INT.
     */
    public static int getIntFieldValue(Object objSource, String fieldName) {
        Class cla = objSource.getClass();
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            return fie.getInt(objSource);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on getIntFileValue", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on getIntFileValue", e2);
        }
        return INVALID_INT;
    }

    @SuppressWarnings("rawtypes")
    public static int getStaticIntFieldValue(Class cla, String fieldName) {
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            return fie.getInt(cla);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on NoSuchFieldException", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on NoSuchFieldException", e2);
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    public static Object getObjectByConstructor(String className, Class[] paramsType, Object[] paramsValue) {
        try {
            Class claSource = Class.forName(className);
            Constructor cs = claSource.getDeclaredConstructor(paramsType);
            cs.setAccessible(true);
            return cs.newInstance(paramsValue);
        } catch (NoSuchMethodException nsm) {
            Log.e("ReflectionHelper", "Empty Catch on getObjectByConstructor", nsm);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on getObjectByConstructor", e);
        }
        return null;
    }

    /**
     * Tries the class's own declared field first, then a public field from the class or a
     * supertype. A null source or any Throwable yields null.
     */
    public static Object getReflectFieldValue(Object source, String fieldName) {
        try {
            Field fel = null;
            try {
                fel = source.getClass().getDeclaredField(fieldName);
            } catch (Exception e2) {
                fel = source.getClass().getField(fieldName);
            }
            fel.setAccessible(true);
            return fel.get(source);
        } catch (Throwable t) {
            Log.e("ReflectionHelper", "Empty Catch on getReflectFieldValue", t);
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    public static Object getStaticFieldValue(Class cla, String fieldName) {
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            return fie.get(null);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on getStaticFieldValue", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on getStaticFieldValue", e2);
        }
        return null;
    }

    /**
     * Starts at the direct superclass, skipping source's own class. Example: for C extends B
     * extends A with the field in A, B throws NoSuchFieldException, cla moves to A, and the lookup
     * there breaks the loop. If no class up to Object has the field, cla becomes null and null is
     * returned.
     */
    public static Object getSuperClassFieldValue(Object source, String fieldName) {
        try {
            Class cla = source.getClass().getSuperclass();
            Field fel = null;
            while (cla != null) {
                try {
                    fel = cla.getDeclaredField(fieldName);
                    if (fel != null) {
                        break;
                    }
                } catch (Exception e) {
                    cla = cla.getSuperclass();
                }
            }
            if (fel != null) {
                fel.setAccessible(true);
                return fel.get(source);
            }
            return null;
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on getSuperClassReflectFieldValue", e);
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object invokeObjectMethod(Object source, String methodName, Class[] paramsType, Object[] paramsValue) {
        try {
            Method me = source.getClass().getMethod(methodName, paramsType);
            return me.invoke(source, paramsValue);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on invokeObjectMethod", e);
        }
        return null;
    }

    /**
     * Handles no-argument methods only. It looks first for a method of any access declared in
     * source's class, then for a public one found by getMethod.
     */
    public static Object invokeReflectFunction(Object source, String functionName) {
        try {
            Method me = null;
            try {
                me = source.getClass().getDeclaredMethod(functionName);
            } catch (Exception e2) {
                me = source.getClass().getMethod(functionName);
            }
            me.setAccessible(true);
            return me.invoke(source);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on invokeReflectFunction", e);
        }
        return null;
    }

    /**
     * Sees declared fields of the runtime class only. A type mismatch raises
     * IllegalArgumentException, which is logged and leaves the field unchanged; a null objSource
     * throws before the try.
     */
    public static void modifyFieldValue(Object objSource, String fieldName, Object value) {
        Class cla = objSource.getClass();
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            fie.set(objSource, value);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on modifyFileValue", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on modifyFileValue", e2);
        }
    }

    /**
     * Same lookup as modifyFieldValue, with the value typed as String.
     */
    public static void modifyStringFieldValue(Object objSource, String fieldName, String value) {
        Class cla = objSource.getClass();
        try {
            Field fie = cla.getDeclaredField(fieldName);
            fie.setAccessible(true);
            fie.set(objSource, value);
        } catch (NoSuchFieldException nse) {
            Log.e("ReflectionHelper", "Empty Catch on modifyFileValue", nse);
        } catch (Exception e2) {
            Log.e("ReflectionHelper", "Empty Catch on modifyFileValue", e2);
        }
    }

    /**
     * Same lookup order as getReflectFieldValue, but it catches Exception, not Throwable, so an
     * Error passes through.
     */
    public static void setReflectField(Object source, String fieldName, Object value) {
        try {
            Field fel = null;
            try {
                fel = source.getClass().getDeclaredField(fieldName);
            } catch (Exception e2) {
                fel = source.getClass().getField(fieldName);
            }
            fel.setAccessible(true);
            fel.set(source, value);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on setReflectField", e);
        }
    }

    /**
     * Same superclass walk as getSuperClassFieldValue. When no class has the field, nothing is
     * written and nothing is logged.
     */
    public static void setSuperClassFieldValue(Object source, String fieldName, Object value) {
        try {
            Class cla = source.getClass().getSuperclass();
            Field fel = null;
            while (cla != null) {
                try {
                    fel = cla.getDeclaredField(fieldName);
                    if (fel != null) {
                        break;
                    }
                } catch (Exception e) {
                    cla = cla.getSuperclass();
                }
            }
            if (fel != null) {
                fel.setAccessible(true);
                fel.set(source, value);
            }
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on setSuperClassReflectFieldValue", e);
        }
    }
}
