/*
 * Declares what a path progress bar view manager must implement. setNativeProgress is the one
 * command and takes a target progress and a finished flag. The rest are prop setters for gradient
 * geometry, border, phase values and the progress range. Map and array setters take nullable
 * values; the numeric and boolean setters take primitives.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface RTNPathProgressBarManagerInterface<T extends View> {
  void setNativeProgress(T view, int finalProgress, boolean finished);
  void setStartPoint(T view, @Nullable ReadableMap value);
  void setPhaseOffset(T view, float value);
  void setNativeBorderRadius(T view, @Nullable ReadableArray value);
  void setColors(T view, @Nullable ReadableArray value);
  void setLocations(T view, @Nullable ReadableArray value);
  void setProgress(T view, int value);
  void setDirection(T view, int value);
  void setUseAngle(T view, boolean value);
  void setAngle(T view, float value);
  void setNativeBorderWidth(T view, float value);
  void setPhase(T view, float value);
  void setAngleCenter(T view, @Nullable ReadableMap value);
  void setColorRotate(T view, float value);
  void setMaxProgress(T view, int value);
  void setStartPos(T view, int value);
  void setEndPoint(T view, @Nullable ReadableMap value);
}
