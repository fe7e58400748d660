/*
 * Subclasses the live SDK's ThunderEventHandler and is built from a DelegateThunderEventHandler.
 */
package com.dorlania.thunder.eventhandler;

import com.pelmezo.livesdk.ThunderEventHandler;

/**
 * Event handler
 */
public class DelegateThunderEventHandlerImpl extends ThunderEventHandler {
  public DelegateThunderEventHandlerImpl(DelegateThunderEventHandler delegateThunderEventHandler) {
  }
}
