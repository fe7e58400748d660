/*
 * Declares the setters a view manager must supply for a paged gallery view, each taking the target
 * view and one prop value. String values may be null, while the int, boolean and float values are
 * primitives and so are always present.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface RTNGalleryViewManagerInterface<T extends View> {
  void setPage(T view, int value);
  void setInitialPage(T view, int value);
  void setPageWithoutAnimation(T view, int value);
  void setScrollEnabled(T view, boolean value);
  void setScrollEnabledImperatively(T view, boolean value);
  void setOverdrag(T view, boolean value);
  /**
   * The four String setters are marked nullable, so an implementation must cope with an absent
   * value.
   */
  void setOverScrollMode(T view, @Nullable String value);
  void setLayoutDirection(T view, @Nullable String value);
  void setItemWidth(T view, float value);
  void setMaxScale(T view, float value);
  void setMinScale(T view, float value);
  void setOrientation(T view, @Nullable String value);
  void setKeyboardDismissMode(T view, @Nullable String value);
  void setOffscreenPageLimit(T view, int value);
  void setPageMargin(T view, int value);
  void setShowSideNum(T view, int value);
  void setCloseOnPageScrollEvent(T view, boolean value);
  void setCloseOnPageScrollStateChangedEvent(T view, boolean value);
}
