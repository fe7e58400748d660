/*
 * Empty marker posted on RxBus when the last counted activity stops.
 */
package com.yy.mobile.foreground;

public final class IForeBackgroundClient_onFore2background_EventArgs {
}
