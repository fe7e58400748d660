package com.yy.android.sniper.api.darts;

import java.util.HashMap;

/**
 * Fills a factory's map: each interface added is created through the factory's InnerClass.
 */
public class DartsUtil {
    private final HashMap<Class, Darts> dartsMap;
    private final Darts.InnerClass innerClass;

    public DartsUtil(HashMap<Class, Darts> dartsMap, Darts.InnerClass innerClass) {
        this.dartsMap = dartsMap;
        this.innerClass = innerClass;
    }

    public void addDarts(Class clazz, boolean singleton) {
        dartsMap.put(clazz, new Darts(clazz, singleton, innerClass));
    }
}
