/*
 * Routes props and one command for a refresh layout view to its view manager. setProperty converts
 * each raw value to the setter's type, defaulting booleans to false and most integers to 0 when
 * null, and resolves the text color against the view's context. receiveCommand handles only
 * setNativeRefreshing, which goes to a setter separate from the refreshing prop's.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class ReactSmartRefreshLayoutManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & ReactSmartRefreshLayoutManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public ReactSmartRefreshLayoutManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // An unmatched command name does nothing and is not forwarded.
    switch (commandName) {
      case "setNativeRefreshing":
        mViewManager.setNativeRefreshing(view, (boolean) args.getBoolean(0));
        break;
    }
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "enableLoadMore":
        mViewManager.setEnableLoadMore(view, value == null ? false : (boolean) value);
        break;
      case "enableRefresh":
        mViewManager.setEnableRefresh(view, value == null ? false : (boolean) value);
        break;
      case "textPadding":
        mViewManager.setTextPadding(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "resetRefreshAfterDetach":
        mViewManager.setResetRefreshAfterDetach(view, value == null ? false : (boolean) value);
        break;
      case "textColor":
        // Unlike the other props, the color is not cast; it is resolved through ColorPropConverter
        // with the view's context, and the result is handed to an Integer setter.
        mViewManager.setTextColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "textSize":
        // textSize defaults to 14 rather than 0 when null; a value such as 16.5 truncates to 16.
        mViewManager.setTextSize(view, value == null ? 14 : ((Double) value).intValue());
        break;
      case "refreshing":
        mViewManager.setRefreshing(view, value == null ? false : (boolean) value);
        break;
      case "headerGravity":
        // This value is cast without a null check, but a null still casts to a null String.
        mViewManager.setHeaderGravity(view, (String) value);
        break;
      case "title":
        mViewManager.setTitle(view, value == null ? null : (String) value);
        break;
      case "loadMoreing":
        // The incoming prop is named loadMoreing while the setter is setLoadingMore, so a rename
        // must keep both in step.
        mViewManager.setLoadingMore(view, value == null ? false : (boolean) value);
        break;
      case "headerFloat":
        mViewManager.setHeaderFloat(view, value == null ? false : (boolean) value);
        break;
      case "headerHeight":
        mViewManager.setHeaderHeight(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "headerMargin":
        mViewManager.setHeaderMargin(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
