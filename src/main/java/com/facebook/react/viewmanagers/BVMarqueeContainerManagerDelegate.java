package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class BVMarqueeContainerManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & BVMarqueeContainerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public BVMarqueeContainerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "autoPlay":
        mViewManager.setAutoPlay(view, value == null ? false : (boolean) value);
        break;
      case "calcChildWidth":
        mViewManager.setCalcChildWidth(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "firstDelay":
        mViewManager.setFirstDelay(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "repeatCount":
        mViewManager.setRepeatCount(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "repeatSpacer":
        mViewManager.setRepeatSpacer(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "speed":
        mViewManager.setSpeed(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "startDelay":
        mViewManager.setStartDelay(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

}
