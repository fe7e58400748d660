/*
 * Handles the clippingEnabled prop of a popup host view and leaves every other prop name to the
 * base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNPopupHostViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNPopupHostViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNPopupHostViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "clippingEnabled":
        // A null value becomes false, because the setter takes a primitive boolean.
        mViewManager.setClippingEnabled(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
