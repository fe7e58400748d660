/*
 * Holds one instance each of the data, ui and device JS modules, each created once when the enum
 * class is initialised.
 */
package com.duowan.companion.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public enum Gen$$ModuleHouse {
    DATA(new data$$Module()),
    UI(new ui$$Module()),
    DEVICE(new device$$Module())
    ;

    /**
     * This public field can be reassigned, and that changes the module for every user of the
     * constant.
     */
    public AbsTypeModule module;

    Gen$$ModuleHouse(AbsTypeModule module) {
        this.module = module;
    }
}
