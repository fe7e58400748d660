package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNBundleContainerManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNBundleContainerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNBundleContainerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "bundleId":
        mViewManager.setBundleId(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "moduleName":
        mViewManager.setModuleName(view, value == null ? null : (String) value);
        break;
      case "parameter":
        mViewManager.setParameter(view, value == null ? null : (String) value);
        break;
      case "customPackages":
        mViewManager.setCustomPackages(view, (ReadableArray) value);
        break;
      case "harmonyCustomPackages":
        mViewManager.setHarmonyCustomPackages(view, (ReadableArray) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
