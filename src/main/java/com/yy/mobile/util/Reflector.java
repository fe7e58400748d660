package com.yy.mobile.util;

import java.lang.reflect.Field;

/**
 * Small reflection helper: Reflector.on(obj).field(name).set(obj, value).
 */
public class Reflector {

    private final Class<?> type;
    private Field field;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    public static Reflector on(Object target) {
        return new Reflector(target.getClass());
    }

    /**
     * Looks the field up in the class and its superclasses.
     */
    public Reflector field(String name) throws ReflectedException {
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
            field.set(target, value);
            return this;
        } catch (Exception e) {
            throw new ReflectedException("can not set " + field, e);
        }
    }

    public static class ReflectedException extends Exception {
        public ReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
