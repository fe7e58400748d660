/*
 * Declares the MediaPlayerService module that JS uses to drive media players: create or createWith
 * returns a session id, and every other per-session call names that id until destroy. A subclass
 * supplies every method. Those marked blocking synchronous run on the JS thread and hand their
 * value back directly; the rest return nothing, and setDataSource answers later through its
 * promise.
 */
package com.yy.mobile.rn.newarch.rnComponents;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/** The MediaPlayerService module as JS sees it, as the codegen writes it from the JS spec. */
public abstract class NativeMediaPlayerServiceSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * Must equal the name the JS side asks for; getName hands it to React Native.
   */
  public static final String NAME = "MediaPlayerService";

  public NativeMediaPlayerServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * JS numbers arrive as doubles, so session ids, positions, volumes and counts are all typed
   * double here.
   */
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double create();
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double createWith(ReadableMap params);
  @ReactMethod @DoNotStrip public abstract void destroy(double sessionId);
  /**
   * Per-session event subscriptions by event name, apart from the module-wide addListener and
   * removeListeners below.
   */
  @ReactMethod @DoNotStrip public abstract void addEventListener(double sessionId, String eventName);
  @ReactMethod @DoNotStrip public abstract void removeEventListener(double sessionId, String eventName);
  @ReactMethod @DoNotStrip public abstract void removeAllEventListener(double sessionId);
  /**
   * addListener and removeListeners are the hooks React Native's NativeEventEmitter calls when JS
   * code subscribes and unsubscribes; count is how many listeners went away.
   */
  @ReactMethod @DoNotStrip public abstract void addListener(String eventName);
  @ReactMethod @DoNotStrip public abstract void removeListeners(double count);
  /**
   * The only call here that reports its outcome through a promise; timeout comes from JS as a
   * plain number.
   */
  @ReactMethod @DoNotStrip public abstract void setDataSource(double sessionId, String uri, double timeout, Promise promise);
  @ReactMethod @DoNotStrip public abstract void play(double sessionId);
  @ReactMethod @DoNotStrip public abstract void pause(double sessionId);
  @ReactMethod @DoNotStrip public abstract void seekTo(double sessionId, double position);
  @ReactMethod @DoNotStrip public abstract void setLoop(double sessionId, boolean loop);
  @ReactMethod @DoNotStrip public abstract void setAutoPlay(double sessionId, boolean autoPlay);
  @ReactMethod @DoNotStrip public abstract void setVolume(double sessionId, double volume);
  @ReactMethod @DoNotStrip public abstract void setCallbackFrequency(double sessionId, double value);
  @ReactMethod @DoNotStrip public abstract void setAudioOutputMode(double sessionId, String mode);
  @ReactMethod @DoNotStrip public abstract void setVideoScalingMode(double sessionId, String mode);
  @ReactMethod @DoNotStrip public abstract void setExtendInfo(double sessionId, String info);
  /**
   * These getters block the JS thread until they return, so each must answer quickly.
   */
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double getCurrentPosition(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double getDuration(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double getDeviceVolume(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double getVideoWidth(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract double getVideoHeight(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract boolean isLoop(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract boolean isPlaying(double sessionId);
  @ReactMethod(isBlockingSynchronousMethod = true) @DoNotStrip public abstract String getH264DecoderMaxSupported();
}
