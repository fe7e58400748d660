/*
 * Lists the setters a linear gradient view manager must implement for start and end points,
 * colors, stop locations, whether an angle is used, the angle, its center and border radii. Map
 * and array arguments may be null; angle and useAngle are primitives.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface RTNLinearGradientManagerInterface<T extends View> {
  void setStartPoint(T view, @Nullable ReadableMap value);
  void setColors(T view, @Nullable ReadableArray value);
  void setLocations(T view, @Nullable ReadableArray value);
  void setUseAngle(T view, boolean value);
  void setAngle(T view, float value);
  void setBorderRadii(T view, @Nullable ReadableArray value);
  void setAngleCenter(T view, @Nullable ReadableMap value);
  void setEndPoint(T view, @Nullable ReadableMap value);
}
