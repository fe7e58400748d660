/*
 * Forwards Android spatializer callbacks to a track selector. Both the availability change and the
 * enabled change call the same static DefaultTrackSelector2.onSpatializerStateChanged with the
 * selector stored at construction, and the boolean each callback receives plays no part.
 */
package com.yy.mobile.mediaplayer.media3;

import android.media.Spatializer;

class DefaultTrackSelector2$SpatializerWrapperV32$1 implements Spatializer.OnSpatializerStateChangedListener {
    public final DefaultTrackSelector2 trackSelector;

    public DefaultTrackSelector2$SpatializerWrapperV32$1(DefaultTrackSelector2.SpatializerWrapperV32 spatializerWrapperV32, DefaultTrackSelector2 defaultTrackSelector2) {
        this.trackSelector = defaultTrackSelector2;
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean availableForSend) {
        DefaultTrackSelector2.onSpatializerStateChanged(this.trackSelector);
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        DefaultTrackSelector2.onSpatializerStateChanged(this.trackSelector);
    }
}
