package com.yy.android.sniper.api.darts;

/**
 * Base of a service implementation that Darts creates.
 */
public abstract class DartsTransfer {
}
