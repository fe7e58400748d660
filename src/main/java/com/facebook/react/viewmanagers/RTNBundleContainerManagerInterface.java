package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

/** Props of the RTNBundleContainer component, as the codegen writes them from its JS spec. */
public interface RTNBundleContainerManagerInterface<T extends View> {
  void setBundleId(T view, int value);
  void setModuleName(T view, @Nullable String value);
  void setParameter(T view, @Nullable String value);
  void setCustomPackages(T view, @Nullable ReadableArray value);
  void setHarmonyCustomPackages(T view, @Nullable ReadableArray value);
}
