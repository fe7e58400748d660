package com.facebook.react.viewmanagers;

import android.view.View;

/** Props and commands of the NestedScrollableContainer component, as the codegen writes them from its JS spec. */
public interface NestedScrollableContainerManagerInterface<T extends View> {
  void setEnableScroll(T view, boolean value);
  void setScrollEnable(T view, boolean value);
}
