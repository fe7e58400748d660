/*
 * Declares the one setter, a primitive boolean for clippingEnabled.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface RTNPopupHostViewManagerInterface<T extends View> {
  void setClippingEnabled(T view, boolean value);
}
