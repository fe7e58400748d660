package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class NativePressViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & NativePressViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public NativePressViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "enableLongPress":
        mViewManager.setEnableLongPress(view, value == null ? false : (boolean) value);
        break;
      case "enablePress":
        mViewManager.setEnablePress(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

}
