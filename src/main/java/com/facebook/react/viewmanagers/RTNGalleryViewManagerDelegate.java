package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNGalleryViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNGalleryViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNGalleryViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "scrollEnabled":
        mViewManager.setScrollEnabled(view, value == null ? true : (boolean) value);
        break;
      case "overdrag":
        mViewManager.setOverdrag(view, value == null ? false : (boolean) value);
        break;
      case "overScrollMode":
        mViewManager.setOverScrollMode(view, (String) value);
        break;
      case "layoutDirection":
        mViewManager.setLayoutDirection(view, (String) value);
        break;
      case "itemWidth":
        mViewManager.setItemWidth(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "maxScale":
        mViewManager.setMaxScale(view, value == null ? 1f : ((Double) value).floatValue());
        break;
      case "minScale":
        mViewManager.setMinScale(view, value == null ? 0.6f : ((Double) value).floatValue());
        break;
      case "orientation":
        mViewManager.setOrientation(view, (String) value);
        break;
      case "keyboardDismissMode":
        mViewManager.setKeyboardDismissMode(view, (String) value);
        break;
      case "initialPage":
        mViewManager.setInitialPage(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "offscreenPageLimit":
        mViewManager.setOffscreenPageLimit(view, value == null ? -1 : ((Double) value).intValue());
        break;
      case "pageMargin":
        mViewManager.setPageMargin(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "showSideNum":
        mViewManager.setShowSideNum(view, value == null ? 1 : ((Double) value).intValue());
        break;
      case "closeOnPageScrollEvent":
        mViewManager.setCloseOnPageScrollEvent(view, value == null ? false : (boolean) value);
        break;
      case "closeOnPageScrollStateChangedEvent":
        mViewManager.setCloseOnPageScrollStateChangedEvent(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    switch (commandName) {
      case "setPage":
        mViewManager.setPage(view, args.getInt(0));
        break;
      case "setPageWithoutAnimation":
        mViewManager.setPageWithoutAnimation(view, args.getInt(0));
        break;
      case "setScrollEnabledImperatively":
        mViewManager.setScrollEnabledImperatively(view, args.getBoolean(0));
        break;
    }
  }
}
