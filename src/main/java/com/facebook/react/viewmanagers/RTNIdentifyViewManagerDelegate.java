/*
 * Maps the single identifyId prop onto the manager's setter and hands every other prop name to the
 * base delegate, which covers the standard view props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNIdentifyViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNIdentifyViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNIdentifyViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "identifyId":
        // A null value is passed on as null instead of being cast, so the manager also receives
        // the case where the prop has no value.
        mViewManager.setIdentifyId(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
