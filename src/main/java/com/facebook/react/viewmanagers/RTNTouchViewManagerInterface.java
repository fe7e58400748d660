/*
 * Empty interface: the touch view manager declares no setters of its own.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface RTNTouchViewManagerInterface<T extends View> {
}
