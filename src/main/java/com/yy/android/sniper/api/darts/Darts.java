package com.yy.android.sniper.api.darts;

/**
 * One registered service: its interface, whether it is one shared instance, and how a module's
 * factory creates the implementation.
 */
public class Darts {

    /**
     * Creates the implementation of a service interface, or returns null for one it does not know.
     */
    public interface InnerClass {
        Object getImplInstance(Class clazz);
    }

    private final Class clazz;
    private final boolean singleton;
    private final InnerClass innerClass;
    private volatile Object instance;

    public Darts(Class clazz, boolean singleton, InnerClass innerClass) {
        this.clazz = clazz;
        this.singleton = singleton;
        this.innerClass = innerClass;
    }

    public boolean isSingleton() {
        return singleton;
    }

    /**
     * The shared instance for a singleton (made on first use), else a new one on each call.
     */
    public Object getInstance() {
        if (!singleton) {
            return innerClass.getImplInstance(clazz);
        }
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = innerClass.getImplInstance(clazz);
                }
            }
        }
        return instance;
    }
}
