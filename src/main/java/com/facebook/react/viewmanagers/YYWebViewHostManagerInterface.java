/*
 * Declares the props and commands a web view host manager handles; YYWebViewHostManagerDelegate
 * dispatches to these by name.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface YYWebViewHostManagerInterface<T extends View> {
  void setUrl(T view, @Nullable String value);
  void setSubProcess(T view, boolean value);
  void goBack(T view);
  void goForward(T view);
  void reload(T view, String url);
  void loadUrl(T view, String url);
}
