/*
 * Holds one process-wide RxBus, created once by the single enum constant under the name yyaimr and
 * returned by get().
 */
package com.yy.mobile.aimr;

import com.yy.mobile.rxbus.RxBus;

public enum PluginBus {
    INSTANCE;
    public static final String PLUGIN_BUS_NAME = "yyaimr";
    private final RxBus mActualPluginBus;

    PluginBus() {
        mActualPluginBus = RxBus.create(0, PLUGIN_BUS_NAME);
    }

    public RxBus get() {
        return mActualPluginBus;
    }
}
