package com.facebook.react.viewmanagers;

import android.view.View;

/** Props and commands of the NativePressView component, as the codegen writes them from its JS spec. */
public interface NativePressViewManagerInterface<T extends View> {
  void setEnableLongPress(T view, boolean value);
  void setEnablePress(T view, boolean value);
}
