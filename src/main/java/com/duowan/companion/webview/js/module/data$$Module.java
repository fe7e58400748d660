/*
 * Declares the JS module whose moduleName returns "data".
 */
package com.duowan.companion.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class data$$Module extends AbsTypeModule {

    @Override
    public String moduleName() {
        return "data";
    }
}
