package com.yy.mobile.framework.immersion;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Pads the bottom of the content view by the soft keyboard's height while it is shown, so a window
 * laid out under the system bars keeps its inputs above the keyboard.
 */
public class KeyboardPatch implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final View contentView;
    private final int basePaddingBottom;
    private final OnKeyboardListener listener;
    private int lastKeyboardHeight = -1;

    public KeyboardPatch(Activity activity, OnKeyboardListener listener) {
        this.decorView = activity.getWindow().getDecorView();
        ViewGroup content = decorView.findViewById(android.R.id.content);
        this.contentView = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        this.basePaddingBottom = contentView.getPaddingBottom();
        this.listener = listener;
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void disable() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), basePaddingBottom);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = Math.max(0, decorView.getHeight() - visible.bottom);
        // Anything shorter than a fifth of the window is the navigation bar, not a keyboard.
        if (keyboardHeight < decorView.getHeight() / 5) {
            keyboardHeight = 0;
        }
        if (keyboardHeight == lastKeyboardHeight) {
            return;
        }
        lastKeyboardHeight = keyboardHeight;
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), basePaddingBottom + keyboardHeight);
        if (listener != null) {
            listener.onKeyboardChange(keyboardHeight > 0, keyboardHeight);
        }
    }
}
