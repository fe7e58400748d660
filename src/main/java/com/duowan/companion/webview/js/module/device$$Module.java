/*
 * Declares the JS module whose moduleName returns "device".
 */
package com.duowan.companion.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class device$$Module extends AbsTypeModule {

    @Override
    public String moduleName() {
        return "device";
    }
}
