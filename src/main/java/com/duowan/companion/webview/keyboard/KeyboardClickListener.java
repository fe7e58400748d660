/*
 * Forwards a view click to one of two static handlers on the bound KeyboardInputDialogFragment,
 * chosen by an integer fixed at construction. The value 0 goes to onCancelClick and every other
 * value goes to onSendClick, and each handler receives both the fragment and the clicked view.
 */
package com.duowan.companion.webview.keyboard;

import android.view.View;

public final class KeyboardClickListener implements View.OnClickListener {
    public final int actionType;
    public final KeyboardInputDialogFragment fragment;

    public KeyboardClickListener(KeyboardInputDialogFragment keyboardInputDialogFragment, int i) {
        this.actionType = i;
        this.fragment = keyboardInputDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionType;
        KeyboardInputDialogFragment keyboardInputDialogFragment = this.fragment;
        switch (i) {
            case 0:
                KeyboardInputDialogFragment.onCancelClick(keyboardInputDialogFragment, view);
                return;
            // Any non-zero actionType, such as 1 or -1, sends the click here.
            default:
                KeyboardInputDialogFragment.onSendClick(keyboardInputDialogFragment, view);
                return;
        }
    }
}
