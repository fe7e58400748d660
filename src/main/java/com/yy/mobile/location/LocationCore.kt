/*
 * Keeps one process-wide location client, hands single location requests to it and passes each
 * result or error to the callers waiting at that moment. Callers queue listeners through
 * getRealRecentLocation, which then asks the client for a fix. The client's location callback
 * stores the fix, notifies and empties both queues, then persists the fix. The error callback
 * notifies and empties the queues without touching the stored fix. The last fix is restored at
 * startup from LocationPref, or from a JSON entry in CommonPref if only that exists, so
 * getCurrentLocation has a value before any request completes.
 */
package com.yy.mobile.location

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Criteria
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

object LocationCore : ILocationCore {

    private const val TAG = "LocationCore"

    private val gson = Gson()

    /**
     * Built from the application context rather than the one BasicConfig hands out directly, so
     * this singleton never holds an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val client: LocationClient

    /**
     * Callers waiting for the next outcome; filled by getRealRecentLocation and emptied after each
     * success or error, and also by onTerminate.
     */
    private val locationListeners: MutableList<OnLocationListener> = ArrayList()
    private val exceptionListeners: MutableList<OnExceptionListener> = ArrayList()

    /**
     * Set from storage during init and replaced by each successful callback; typed nullable but
     * every assignment is non-null.
     */
    private var currentLocation: LocationCache? = null

    /**
     * The stored fix is loaded before the client is configured for one-shot requests: fine
     * accuracy at low power, a 10 s minimum interval, no distance threshold and no reuse of a
     * last-known position.
     */
    init {
        val context = BasicConfig.getInstance().appContext.applicationContext
        client = LocationClient(context)
        currentLocation = readCurLocation()
        client.setOption(
            LocationOption()
                .withAccuracy(Criteria.ACCURACY_FINE)
                .withPowerRequirement(Criteria.POWER_LOW)
                .withMinTime(10000L)
                .withMinDistance(0)
                .withOnceLocation(true)
                .withLastKnownLocation(false)
                .withCostAllowed(true)
                .withBearingAccuracy(Criteria.ACCURACY_HIGH)
        )
        client.setOnExceptionListener(
            object : OnExceptionListener {
                override fun onException(errorCode: Int, e: Exception) {
                    MLog.logErrorWithThrowable(
                        TAG,
                        "onException errorCode = $errorCode, size:${exceptionListeners.size}",
                        e
                    )
                    // Exception listeners and location listeners are both dropped after an error,
                    // so a later request registers its own listeners again.
                    exceptionListeners.forEach { it.onException(errorCode, e) }
                    exceptionListeners.clear()
                    locationListeners.clear()
                }
            }
        )
        client.setOnLocationListener(
            object : OnLocationListener() {
                override fun onLocationChanged(info: LocationCache) {
                    MLog.logInfo(TAG, "onLocationChanged , size:${exceptionListeners.size} info = $info")
                    // Assigned before writeCurLocation runs, because that method persists
                    // currentLocation rather than the callback's argument.
                    currentLocation = info
                    // Location listeners and exception listeners are both dropped on success, so
                    // each caller receives only the fix it requested.
                    locationListeners.forEach { it.onLocationChanged(info) }
                    locationListeners.clear()
                    writeCurLocation()
                    exceptionListeners.clear()
                }

                // Status and provider events go only to location listeners and leave both queues
                // in place, so waiting callers still get their final fix or error.
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    MLog.logInfo(TAG, "onStatusChanged(provider = $provider, status = $status, extras = $extras)")
                    locationListeners.forEach { it.onStatusChanged(provider, status, extras) }
                }

                override fun onProviderEnabled(provider: String) {
                    MLog.logInfo(TAG, "onProviderEnabled(provider = $provider)")
                    locationListeners.forEach { it.onProviderEnabled(provider) }
                }

                override fun onProviderDisabled(provider: String) {
                    MLog.logInfo(TAG, "onProviderDisabled(provider = $provider)")
                    locationListeners.forEach { it.onProviderDisabled(provider) }
                }
            }
        )
    }

    /**
     * Returns a LocationCache in every case: the per-key copy in LocationPref when c_loca_addr
     * exists, else the JSON copy in CommonPref, else an empty LocationCache when neither is stored
     * or the JSON parses to null.
     */
    private fun readCurLocation(): LocationCache {
        val pref = LocationPref.getInstance()
        // Only c_loca_addr decides the branch; the other keys are read as they stand, with
        // whatever defaults LocationPref gives for absent ones.
        if (pref.contain("c_loca_addr")) {
            val cache = LocationCache()
            cache.addr = pref.getString("c_loca_addr")
            cache.country = pref.getString("c_loca_country")
            cache.province = pref.getString("c_loca_province")
            cache.city = pref.getString("c_loca_city")
            cache.district = pref.getString("c_loca_district")
            cache.street = pref.getString("c_loca_street")
            cache.latitude = pref.getDouble("c_loca_latitude")
            cache.longitude = pref.getDouble("c_loca_longitude")
            cache.type = pref.getInt("c_loca_type")
            cache.timeStr = pref.getString("c_loca_timeStr")
            cache.errorCode = pref.getInt("c_loca_error")
            MLog.logInfo(TAG, "readCurLocation cache = $cache")
            return cache
        } else {
            if (CommonPref.getInstance().contain("PREF_CUR_LOCATION")) {
                val json = CommonPref.getInstance().getString("PREF_CUR_LOCATION", "")
                gson.fromJson(json, LocationCache::class.java)?.let { obj ->
                    MLog.logInfo(TAG, "readCurLocation obj = $obj")
                    return@readCurLocation obj
                }
            }
        }
        MLog.logInfo(TAG, "readCurLocation is null")
        return LocationCache()
    }

    /**
     * Saves currentLocation under the same keys readCurLocation reads, so the next startup
     * restores it through the LocationPref branch; nothing is written while currentLocation is
     * null.
     */
    private fun writeCurLocation() {
        MLog.logInfo(TAG, "writeCurLocation")
        currentLocation?.let {
            // Dropping the JSON copy leaves a single stored form of the fix.
            if (CommonPref.getInstance().contain("PREF_CUR_LOCATION")) {
                CommonPref.getInstance().remove("PREF_CUR_LOCATION")
            }
            val pref = LocationPref.getInstance()
            pref.putString("c_loca_addr", it.addr)
            pref.putString("c_loca_country", it.country)
            pref.putString("c_loca_province", it.province)
            pref.putString("c_loca_city", it.city)
            pref.putString("c_loca_district", it.district)
            pref.putString("c_loca_street", it.street)
            pref.putDouble("c_loca_latitude", it.latitude)
            pref.putDouble("c_loca_longitude", it.longitude)
            pref.putInt("c_loca_type", it.type)
            pref.putInt("c_loca_error", it.errorCode)
            pref.putString("c_loca_timeStr", it.timeStr)
        }
    }

    /**
     * Null listeners are skipped and duplicates are not filtered, so a listener passed twice
     * before the outcome arrives is called twice. Each call also asks the client for a fix, even
     * when one is already pending.
     */
    override fun getRealRecentLocation(infoListener: OnLocationListener?, errListener: OnExceptionListener?) {
        MLog.logInfo(TAG, "getRealRecentLocation")
        infoListener?.run { locationListeners.add(this) }
        errListener?.run { exceptionListeners.add(this) }
        client.requestLocation()
    }

    /**
     * Queues are emptied before the client stops, so callers still waiting get no callback from
     * this object.
     */
    override fun onTerminate() {
        MLog.logInfo(TAG, "onTerminate")
        exceptionListeners.clear()
        locationListeners.clear()
        client.stop()
    }

    override fun isStarted(): Boolean {
        return client.isStarted()
    }

    /**
     * Returns the last successful fix, or the restored or empty cache from init before any request
     * succeeds.
     */
    override fun getCurrentLocation(): LocationCache? {
        return currentLocation
    }

    /**
     * True when either grant is held, e.g. fine denied and coarse granted gives true.
     */
    override fun hasLocationPermission(): Boolean {
        // 1、ACCESS_FINE_LOCATION 表示精确位置信息
        val accessFineLocation = PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(
                    BasicConfig.getInstance().appContext,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
        // 2、ACCESS_COARSE_LOCATION 表示模糊位置信息
        val accessCoarseLocation = PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(
                    BasicConfig.getInstance().appContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )

        return accessFineLocation || accessCoarseLocation
    }

    /**
     * True only when both grants are missing; checkSelfPermission returns just GRANTED or DENIED,
     * so this is the negation of hasLocationPermission.
     */
    override fun isLocationPermissionDenied(): Boolean {
        val accessFineLocation = PackageManager.PERMISSION_DENIED ==
                ContextCompat.checkSelfPermission(
                    BasicConfig.getInstance().appContext,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
        val accessCoarseLocation = PackageManager.PERMISSION_DENIED ==
                ContextCompat.checkSelfPermission(
                    BasicConfig.getInstance().appContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
        return accessFineLocation && accessCoarseLocation
    }
}
