package com.yy.satellite.api;

/**
 * Stand-in for the satellite SDK's Axis service (com.yy.satellite.api, the maker's, not served and
 * not in the tree): hands out the satellite library's one instance (satellite.yy.com.Satellite).
 */
public interface ISatelliteService {
    Object getSatellite();
}
