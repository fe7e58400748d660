/*
 * Collects location request settings through chained with* calls that each return this. Accuracy,
 * power, bearing, speed, altitude and cost settings go into a Criteria. Provider, distance,
 * interval and the once and last-known flags are kept as plain fields for the client to read.
 */
package com.yy.mobile.location

import android.location.Criteria

class LocationOption {

    /**
     * Created on first use with cost allowed; Criteria's int setters reject out-of-range constants
     * with IllegalArgumentException.
     */
    val criteria: Criteria by lazy {
        Criteria().apply { setCostAllowed(true) }
    }

    var provider: String? = null
    /**
     * These defaults differ from LocationCore's setup: a fresh option has onceLocation off and
     * lastKnownLocation on.
     */
    var minDistance = 0.0f
    var minTime = 10000L
    var onceLocation = false
    var lastKnownLocation = true

    fun withAccuracy(accuracy: Int): LocationOption {
        criteria.setAccuracy(accuracy)
        return this
    }

    fun withAltitudeRequired(altitudeRequired: Boolean): LocationOption {
        criteria.setAltitudeRequired(altitudeRequired)
        return this
    }

    fun withBearingAccuracy(bearingAccuracy: Int): LocationOption {
        criteria.setBearingAccuracy(bearingAccuracy)
        return this
    }

    fun withBearingRequired(bearingRequired: Boolean): LocationOption {
        criteria.setBearingRequired(bearingRequired)
        return this
    }

    fun withCostAllowed(costAllowed: Boolean): LocationOption {
        criteria.setCostAllowed(costAllowed)
        return this
    }

    fun withLastKnownLocation(lastKnownLocation: Boolean): LocationOption {
        this.lastKnownLocation = lastKnownLocation
        return this
    }

    /**
     * Negative distances are clamped to zero, e.g. -5 becomes 0f.
     */
    fun withMinDistance(minDistanceM: Int): LocationOption {
        minDistance = minDistanceM.coerceAtLeast(0).toFloat()
        return this
    }

    /**
     * Intervals under one second are raised to 1000 ms, e.g. 500 becomes 1000; larger values pass
     * through unchanged.
     */
    fun withMinTime(minTimeMs: Long): LocationOption {
        minTime = minTimeMs.coerceAtLeast(1000L)
        return this
    }

    fun withOnceLocation(onceLocation: Boolean): LocationOption {
        this.onceLocation = onceLocation
        return this
    }

    fun withPowerRequirement(powerRequirement: Int): LocationOption {
        criteria.setPowerRequirement(powerRequirement)
        return this
    }

    fun withProvider(provider: String?): LocationOption {
        this.provider = provider
        return this
    }

    fun withSpeedAccuracy(speedAccuracy: Int): LocationOption {
        criteria.setSpeedAccuracy(speedAccuracy)
        return this
    }

    fun withSpeedRequired(speedRequired: Boolean): LocationOption {
        criteria.setSpeedRequired(speedRequired)
        return this
    }
}
