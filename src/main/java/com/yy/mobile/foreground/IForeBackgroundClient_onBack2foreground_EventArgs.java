/*
 * Empty marker posted on RxBus when the first counted activity starts.
 */
package com.yy.mobile.foreground;

public final class IForeBackgroundClient_onBack2foreground_EventArgs {
}
