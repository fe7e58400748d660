/*
 * Feeds props and one command for a path progress bar view into the view manager. setProperty
 * narrows numeric props from Double to int or float, giving 0 or 0f for most null values and 45f
 * for a null angle. Map and array props are cast directly, so null stays null. receiveCommand
 * recognises only setNativeProgress.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNPathProgressBarManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNPathProgressBarManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNPathProgressBarManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Any other command name falls through with no effect and is not passed to the base delegate.
    switch (commandName) {
      case "setNativeProgress":
        // The arguments are positional: index 0 is the progress as an int, and index 1 is the
        // finished flag.
        mViewManager.setNativeProgress(view, (int) args.getInt(0), (boolean) args.getBoolean(1));
        break;
    }
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "startPoint":
        mViewManager.setStartPoint(view, (ReadableMap) value);
        break;
      case "phaseOffset":
        mViewManager.setPhaseOffset(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "nativeBorderRadius":
        mViewManager.setNativeBorderRadius(view, (ReadableArray) value);
        break;
      case "colors":
        mViewManager.setColors(view, (ReadableArray) value);
        break;
      case "locations":
        mViewManager.setLocations(view, (ReadableArray) value);
        break;
      case "progress":
        // Integer props truncate the Double: progress 42.9 becomes 42 and -1.5 becomes -1; null
        // gives 0.
        mViewManager.setProgress(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "direction":
        mViewManager.setDirection(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "useAngle":
        mViewManager.setUseAngle(view, value == null ? false : (boolean) value);
        break;
      case "angle":
        // angle is the only numeric prop whose null default is not zero; null yields 45f.
        mViewManager.setAngle(view, value == null ? 45f : ((Double) value).floatValue());
        break;
      case "nativeBorderWidth":
        mViewManager.setNativeBorderWidth(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "phase":
        mViewManager.setPhase(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "angleCenter":
        mViewManager.setAngleCenter(view, (ReadableMap) value);
        break;
      case "colorRotate":
        mViewManager.setColorRotate(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "maxProgress":
        // maxProgress also defaults to 0 when null, so the manager can receive a maximum of zero.
        mViewManager.setMaxProgress(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "startPos":
        mViewManager.setStartPos(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "endPoint":
        mViewManager.setEndPoint(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
