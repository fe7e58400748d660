/*
 * Forwards a view click to one of two static back handlers on CustomJsInterface, passing the
 * stored interface and the clicked view.
 */
package com.duowan.companion.webview.fragment;

import android.view.View;

public final class JsInterfaceClickListener implements View.OnClickListener {
    public final int which;
    public final CustomJsInterface jsInterface;

    public JsInterfaceClickListener(CustomJsInterface customJsInterface, int which) {
        this.which = which;
        this.jsInterface = customJsInterface;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.which;
        CustomJsInterface customJsInterface = this.jsInterface;
        // Only 0 selects the back-icon handler; every other index falls to the back-button
        // handler.
        switch (which) {
            case 0:
                CustomJsInterface.onBackIconClick(customJsInterface, view);
                return;
            default:
                CustomJsInterface.onBackButtonClick(customJsInterface, view);
                return;
        }
    }
}
