/*
 * Sends every prop of a touch view to the base delegate; no prop name is handled here.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

/**
 * U must implement both interfaces, so the base delegate can call the standard view setters on it.
 */
public class RTNTouchViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNTouchViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNTouchViewManagerDelegate(U viewManager) {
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
