package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNAnimationPlayerManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNAnimationPlayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNAnimationPlayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "autoPlay":
        mViewManager.setAutoPlay(view, value == null ? true : (boolean) value);
        break;
      case "clearAfterDetach":
        mViewManager.setClearAfterDetach(view, value == null ? false : (boolean) value);
        break;
      case "clearsAfterStop":
        mViewManager.setClearsAfterStop(view, value == null ? false : (boolean) value);
        break;
      case "dynamicKeysInfo":
        mViewManager.setDynamicKeysInfo(view, (ReadableArray) value);
        break;
      case "loopCount":
        mViewManager.setLoopCount(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "mp4WithAlpha":
        mViewManager.setMp4WithAlpha(view, value == null ? false : (boolean) value);
        break;
      case "scaleMode":
        mViewManager.setScaleMode(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "src":
        mViewManager.setSrc(view, (ReadableMap) value);
        break;
      case "useCache":
        mViewManager.setUseCache(view, value == null ? false : (boolean) value);
        break;
      case "forceNewPlayer":
        mViewManager.setForceNewPlayer(view, value == null ? false : (boolean) value);
        break;
      case "videoFps":
        mViewManager.setVideoFps(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "videoMode":
        mViewManager.setVideoMode(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  public void receiveCommand(T view, String commandName, ReadableArray args) {
    switch (commandName) {
      case "play":
        mViewManager.play(view);
        break;
      case "stop":
        mViewManager.stop(view);
        break;
    }
  }
}
