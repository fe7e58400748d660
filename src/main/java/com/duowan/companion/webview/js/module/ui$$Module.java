/*
 * Declares the JS module whose moduleName returns "ui".
 */
package com.duowan.companion.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class ui$$Module extends AbsTypeModule {

    @Override
    public String moduleName() {
        return "ui";
    }
}
