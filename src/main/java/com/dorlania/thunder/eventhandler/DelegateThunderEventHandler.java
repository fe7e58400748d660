package com.dorlania.thunder.eventhandler;

import androidx.annotation.Keep;

/**
 * Delegate that receives Thunder engine events.
 */
@Keep
public abstract class DelegateThunderEventHandler {
  /**
   * Empty by default, so subclasses override only the events they need.
   */
  public void onJoinRoomSuccess(String room, String uid, int elapsed) {
  }
}
