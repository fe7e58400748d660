/*
 * Event payload pairing a location with a timestamp; both are set once in the constructor and are
 * only read afterwards.
 */
package com.yy.mobile.location;

public final class ILocationClient_onReceiveLocation_EventArgs {
    private final long timestamp;
    private final LocationCache location;

    public ILocationClient_onReceiveLocation_EventArgs(long timestamp, LocationCache locationCache) {
        super();
        this.timestamp = timestamp;
        this.location = locationCache;
    }

    public final LocationCache getLocation() {
        return this.location;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
