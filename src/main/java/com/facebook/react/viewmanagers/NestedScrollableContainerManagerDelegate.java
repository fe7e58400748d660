package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class NestedScrollableContainerManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & NestedScrollableContainerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public NestedScrollableContainerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "enableScroll":
        mViewManager.setEnableScroll(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    switch (commandName) {
      case "setScrollEnable":
        mViewManager.setScrollEnable(view, args.getBoolean(0));
        break;
    }
  }
}
