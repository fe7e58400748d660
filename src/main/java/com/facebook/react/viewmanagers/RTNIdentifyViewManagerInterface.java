/*
 * Declares the one setter, for the identifyId string, which may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface RTNIdentifyViewManagerInterface<T extends View> {
  void setIdentifyId(T view, @Nullable String value);
}
