package com.yy.satellite.api;

import satellite.yy.com.Satellite;
import tv.athena.core.axis.AxisProvider;

/**
 * Stand-in for the satellite SDK's Axis binder (see ISatelliteService): Axis builds the service
 * through it, a service that gives Satellite.INSTANCE.
 */
public class ISatelliteService$$AxisBinder implements AxisProvider<ISatelliteService> {
    @Override
    public ISatelliteService buildAxisPoint(Class<ISatelliteService> c) {
        return () -> Satellite.INSTANCE;
    }
}
