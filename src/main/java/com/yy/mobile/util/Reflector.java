/*
 * Resolves a field or method by name on an object's class, walking up through superclasses, and
 * makes it accessible. set, call and get then act on whatever the last field() or method() call
 * found. on() only resolves; with() also binds the object that get() reads. Every failure surfaces
 * as ReflectedException.
 */
package com.yy.mobile.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small reflection helper: Reflector.on(obj).field(name).set(obj, value).
 */
public class Reflector {

    private final Class<?> type;
    private Field field;
    private Object target;
    private Method method;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    public static Reflector on(Object target) {
        return new Reflector(target.getClass());
    }

    /** Binds the object whose fields {@link #get()} reads. */
    public static Reflector with(Object target) {
        Reflector reflector = new Reflector(target.getClass());
        reflector.target = target;
        return reflector;
    }

    /**
     * Looks the field up in the class and its superclasses.
     */
    public Reflector field(String name) throws ReflectedException {
        // getDeclaredField sees only a class's own fields, so walking up lets private superclass
        // fields be found; the nearest class wins when names repeat.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                field = f;
                return this;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new ReflectedException("no field " + name + " in " + type.getName(), null);
    }

    public Reflector set(Object target, Object value) throws ReflectedException {
        try {
            // Without an earlier field() call, field is null and the resulting exception is
            // wrapped as ReflectedException too.
            field.set(target, value);
            return this;
        } catch (Exception e) {
            throw new ReflectedException("can not set " + field, e);
        }
    }

    /** Looks the method up in the class and its superclasses. */
    public Reflector method(String name, Class<?>... parameterTypes) throws ReflectedException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match the declared ones exactly; the method is taken from
                // the nearest class that declares it.
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                method = m;
                return this;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new ReflectedException("no method " + name + " in " + type.getName(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T call(Object target, Object... args) throws ReflectedException {
        try {
            // A null target works only for static methods; an exception the method itself throws
            // arrives wrapped, once by reflection and again here.
            return (T) method.invoke(target, args);
        } catch (Exception e) {
            throw new ReflectedException("can not call " + method, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() throws ReflectedException {
        try {
            // After on() the target is null, so get() can read only static fields; an instance
            // field fails with ReflectedException.
            return (T) field.get(target);
        } catch (Exception e) {
            throw new ReflectedException("can not get " + field, e);
        }
    }

    public static class ReflectedException extends Exception {
        public ReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
