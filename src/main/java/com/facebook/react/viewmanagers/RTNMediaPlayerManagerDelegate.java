/*
 * Dispatches both props and imperative commands for a media player view to the view manager.
 * receiveCommand matches the command name and reads arguments from args by position. setProperty
 * unboxes each prop value and substitutes a default when it is null. The two paths are
 * independent: commands such as play or seekTo do not pass through setProperty.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNMediaPlayerManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNMediaPlayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNMediaPlayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // There is no default branch, so an unrecognised command name is silently ignored rather than
    // forwarded to the base delegate.
    switch (commandName) {
      case "setPlayerVolume":
        // Commands that take an argument read it at index 0; play, pause and destroy read no
        // arguments.
        mViewManager.setPlayerVolume(view, (double) args.getDouble(0));
        break;
      case "setScaleMode":
        mViewManager.setScaleMode(view, (String) args.getString(0));
        break;
      case "setExtendInfo":
        mViewManager.setExtendInfo(view, (String) args.getString(0));
        break;
      case "seekTo":
        mViewManager.seekTo(view, (double) args.getDouble(0));
        break;
      case "play":
        mViewManager.play(view);
        break;
      case "pause":
        mViewManager.pause(view);
        break;
      case "sendBubblingEvent":
        mViewManager.sendBubblingEvent(view, (String) args.getString(0));
        break;
      case "destroy":
        mViewManager.destroy(view);
        break;
    }
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "videoScalingMode":
        mViewManager.setVideoScalingMode(view, value == null ? null : (String) value);
        break;
      case "retryCount":
        // retryCount arrives as a Double and is truncated toward zero, so 2.7 becomes 2; null
        // becomes 0.
        mViewManager.setRetryCount(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "volume":
        mViewManager.setVolume(view, value == null ? 0.0 : (double) value);
        break;
      case "uri":
        mViewManager.setUri(view, value == null ? null : (String) value);
        break;
      case "loop":
        mViewManager.setLoop(view, value == null ? false : (boolean) value);
        break;
      case "type":
        mViewManager.setType(view, value == null ? null : (String) value);
        break;
      case "mutex":
        mViewManager.setMutex(view, value == null ? false : (boolean) value);
        break;
      case "callbackFrequency":
        // The int literal 0 is widened to 0.0 because the other branch is a double.
        mViewManager.setCallbackFrequency(view, value == null ? 0 : (double) value);
        break;
      case "autoPlay":
        mViewManager.setAutoPlay(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
