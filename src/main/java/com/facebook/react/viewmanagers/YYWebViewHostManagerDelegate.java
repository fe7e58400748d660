/*
 * Routes React Native prop updates and commands for a web view host to the typed methods of
 * YYWebViewHostManagerInterface. setProperty handles the url and subProcess props, supplying
 * defaults for null, and passes every other prop to BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class YYWebViewHostManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & YYWebViewHostManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public YYWebViewHostManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "url":
        // A null value becomes the empty string, so setUrl never receives null from this path.
        mViewManager.setUrl(view, value == null ? "" : (String) value);
        break;
      case "subProcess":
        // Null maps to false; a non-null value is cast and unboxed, so a non-Boolean value throws
        // ClassCastException.
        mViewManager.setSubProcess(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // A command name that matches no case falls through and does nothing.
    switch (commandName) {
      case "goBack":
      mViewManager.goBack(view);
        break;
      case "reload":
        // args must hold at least one entry; index 0 is read as the URL.
        mViewManager.reload(view, args.getString(0));
        break;
      case "goForward":
      mViewManager.goForward(view);
        break;
      case "loadUrl":
        mViewManager.loadUrl(view, args.getString(0));
        break;
    }
  }
}
