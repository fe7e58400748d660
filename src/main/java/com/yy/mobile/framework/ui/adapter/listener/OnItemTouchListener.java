/*
 * Callback for a touch event on a view at a position, returning a boolean.
 */
package com.yy.mobile.framework.ui.adapter.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public interface OnItemTouchListener {

    boolean onItemTouch(@NonNull final View v, int position, MotionEvent event);
}
