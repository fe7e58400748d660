/*
 * Declares an empty singleton object with no state or members.
 */
package com.yy.dorlania.satellite

object SatelliteNativeReport
