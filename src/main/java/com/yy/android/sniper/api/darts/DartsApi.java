package com.yy.android.sniper.api.darts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service lookup: the modules' factories are registered with init(factories); init() then builds
 * the shared instances; getDartsNullable returns the implementation registered for an interface,
 * or null.
 */
public class DartsApi {
    private static final Map<Class, Darts> DARTS = new ConcurrentHashMap<>();

    public static void init(DartsFactory[] factories) {
        if (factories == null) {
            return;
        }
        for (DartsFactory factory : factories) {
            if (factory != null && factory.getDartsMap() != null) {
                DARTS.putAll(factory.getDartsMap());
            }
        }
    }

    public static void init() {
        for (Darts darts : DARTS.values()) {
            if (darts.isSingleton()) {
                darts.getInstance();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getDartsNullable(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        Darts darts = DARTS.get(clazz);
        return darts == null ? null : (T) darts.getInstance();
    }
}
