package com.yy.mobile.framework.immersion;

/**
 * Told when the soft keyboard opens or closes over a window that ImmersionBar patches.
 */
public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
