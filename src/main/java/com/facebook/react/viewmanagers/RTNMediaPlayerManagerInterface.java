/*
 * Declares the contract a media player view manager fulfils: prop setters for source, playback and
 * scaling options, plus command methods that act on the view at once. Only the uri, type and
 * videoScalingMode strings are marked nullable; the command string arguments carry no such
 * marking.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface RTNMediaPlayerManagerInterface<T extends View> {
  void setVideoScalingMode(T view, @Nullable String value);
  void setRetryCount(T view, int value);
  void destroy(T view);
  void sendBubblingEvent(T view, String eventName);
  void setExtendInfo(T view, String extendInfo);
  void setVolume(T view, double value);
  void pause(T view);
  void setPlayerVolume(T view, double volume);
  void setMutex(T view, boolean value);
  void setScaleMode(T view, String scaleMode);
  void seekTo(T view, double position);
  void setCallbackFrequency(T view, double value);
  void setLoop(T view, boolean value);
  void setUri(T view, @Nullable String value);
  void play(T view);
  void setAutoPlay(T view, boolean value);
  void setType(T view, @Nullable String value);
}
