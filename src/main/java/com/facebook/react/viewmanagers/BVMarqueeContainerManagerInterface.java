package com.facebook.react.viewmanagers;

import android.view.View;

/** Props and commands of the BVMarqueeContainer component, as the codegen writes them from its JS spec. */
public interface BVMarqueeContainerManagerInterface<T extends View> {
  void setAutoPlay(T view, boolean value);
  void setCalcChildWidth(T view, double value);
  void setFirstDelay(T view, double value);
  void setRepeatCount(T view, double value);
  void setRepeatSpacer(T view, double value);
  void setSpeed(T view, double value);
  void setStartDelay(T view, double value);
}
