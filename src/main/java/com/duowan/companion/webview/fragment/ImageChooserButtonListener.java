/*
 * Lets one listener class serve two dialog buttons of a WebViewImageChooser, with the stored index
 * deciding which static picker method a click calls.
 */
package com.duowan.companion.webview.fragment;

import com.yy.mobile.framework.dialog.ButtonItem;

public final class ImageChooserButtonListener implements ButtonItem.OnClickListener {
    public final int which;
    public final WebViewImageChooser chooser;

    public ImageChooserButtonListener(WebViewImageChooser webViewImageChooser, int which) {
        this.which = which;
        this.chooser = webViewImageChooser;
    }

    @Override // com.yy.mobile.framework.dialog.ButtonItem.OnClickListener
    public final void onClick() {
        int which = this.which;
        WebViewImageChooser webViewImageChooser = this.chooser;
        // Only 0 opens the plain picker; any other index, negatives included, opens the styled
        // one.
        switch (which) {
            case 0:
                WebViewImageChooser.openPickImages(webViewImageChooser);
                return;
            default:
                WebViewImageChooser.openPickImagesStyled(webViewImageChooser);
                return;
        }
    }
}
