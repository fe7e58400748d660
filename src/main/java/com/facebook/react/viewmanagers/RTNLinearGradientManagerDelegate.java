/*
 * Converts raw prop values for a linear gradient view into typed calls on the view manager. Map
 * and array props are cast directly, so a null value stays null. Boolean and numeric props get
 * fixed defaults when null. Unknown names go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNLinearGradientManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNLinearGradientManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNLinearGradientManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "startPoint":
        mViewManager.setStartPoint(view, (ReadableMap) value);
        break;
      case "colors":
        mViewManager.setColors(view, (ReadableArray) value);
        break;
      case "locations":
        mViewManager.setLocations(view, (ReadableArray) value);
        break;
      case "useAngle":
        // Null becomes false, because the setter takes a primitive boolean.
        mViewManager.setUseAngle(view, value == null ? false : (boolean) value);
        break;
      case "angle":
        // Numeric props arrive as Double and are narrowed to float. A missing angle becomes 45:
        // null gives 45f, and 90.0 gives 90f.
        mViewManager.setAngle(view, value == null ? 45f : ((Double) value).floatValue());
        break;
      case "borderRadii":
        mViewManager.setBorderRadii(view, (ReadableArray) value);
        break;
      case "angleCenter":
        mViewManager.setAngleCenter(view, (ReadableMap) value);
        break;
      case "endPoint":
        mViewManager.setEndPoint(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
