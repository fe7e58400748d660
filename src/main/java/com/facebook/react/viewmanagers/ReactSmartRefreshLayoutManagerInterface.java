/*
 * Declares the setters a refresh layout view manager must implement. This includes
 * setNativeRefreshing, which the delegate reaches through a command rather than a prop. Text color
 * is a nullable Integer holding a resolved color, and margin, gravity and title may also be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

public interface ReactSmartRefreshLayoutManagerInterface<T extends View> {
  void setEnableRefresh(T view, boolean value);
  void setTextPadding(T view, int value);
  void setTextSize(T view, int value);
  void setHeaderMargin(T view, @Nullable ReadableMap value);
  void setHeaderGravity(T view, @Nullable String value);
  void setHeaderHeight(T view, int value);
  void setResetRefreshAfterDetach(T view, boolean value);
  void setHeaderFloat(T view, boolean value);
  void setEnableLoadMore(T view, boolean value);
  void setLoadingMore(T view, boolean value);
  void setNativeRefreshing(T view, boolean value);
  void setRefreshing(T view, boolean value);
  void setTextColor(T view, @Nullable Integer value);
  void setTitle(T view, @Nullable String value);
}
