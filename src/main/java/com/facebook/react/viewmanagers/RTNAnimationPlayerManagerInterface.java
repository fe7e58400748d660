package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/** Props and commands of the RTNAnimationPlayer component, as the codegen writes them from its JS spec. */
public interface RTNAnimationPlayerManagerInterface<T extends View> {
  void setAutoPlay(T view, boolean value);
  void setClearAfterDetach(T view, boolean value);
  void setClearsAfterStop(T view, boolean value);
  void setDynamicKeysInfo(T view, @Nullable ReadableArray value);
  void setLoopCount(T view, int value);
  void setMp4WithAlpha(T view, boolean value);
  void setScaleMode(T view, int value);
  void setSrc(T view, @Nullable ReadableMap value);
  void setUseCache(T view, boolean value);
  void setForceNewPlayer(T view, boolean value);
  void setVideoFps(T view, int value);
  void setVideoMode(T view, int value);
  void play(T view);
  void stop(T view);
}
