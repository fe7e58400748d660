/*
 * Passes every prop of a popup container view to the base delegate, since no prop name is matched
 * here.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

/**
 * U must implement both the base interface and the popup container interface, so the base delegate
 * can apply the standard view props to it.
 */
public class RTNPopupContainerViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNPopupContainerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNPopupContainerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      default:
        super.setProperty(view, propName, value);
    }
  }
}
