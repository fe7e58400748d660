/*
 * Set the option and listeners, then call requestLocation. Fixes come through systemListener on
 * the main looper, and each is forwarded as a LocationCache. stop unregisters systemListener. The
 * started flag turns true only after the system accepts a request, and turns false on stop or on
 * any failure.
 */
package com.yy.mobile.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Asks the system LocationManager for fixes as the LocationOption says (provider or criteria,
 * interval, distance, once, last known) and hands each on as a LocationCache, its address filled
 * by the Geocoder where one answers. Failures go to the exception listener with a LocationErrorCode:
 * 1000 no location service, 1001 no provider, 1002 no permission, 1003 request failed.
 */
class LocationClient(private val context: Context) {

    /**
     * This default is used until setOption is called. systemListener reads option on every fix, so
     * a later setOption also changes whether the next fix ends the request.
     */
    private var option = LocationOption()
    private var locationListener: ILocationListener? = null
    private var exceptionListener: OnExceptionListener? = null
    private var started = false

    private val systemListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // In once mode, stop runs before the fix is forwarded. isStarted is therefore already
            // false inside the listener, and the listener can call requestLocation again.
            if (option.onceLocation) {
                stop()
            }
            locationListener?.onLocationChanged(toCache(location))
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            locationListener?.onStatusChanged(provider, status, extras)
        }

        override fun onProviderEnabled(provider: String) {
            locationListener?.onProviderEnabled(provider)
        }

        override fun onProviderDisabled(provider: String) {
            locationListener?.onProviderDisabled(provider)
        }
    }

    fun setOption(option: LocationOption) {
        this.option = option
    }

    fun setOnLocationListener(listener: ILocationListener) {
        locationListener = listener
    }

    fun setOnExceptionListener(listener: OnExceptionListener) {
        exceptionListener = listener
    }

    fun isStarted(): Boolean = started

    /**
     * This method checks no permission itself. A SecurityException from the manager is caught
     * below and reported as 1002.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (manager == null) {
            fail(LocationErrorCode.ERROR_1000, IllegalStateException("no location service"))
            return
        }
        // An explicit provider in the option wins. Otherwise getBestProvider, with enabledOnly set
        // to true, chooses only among enabled providers that match the criteria. A null result
        // means none qualifies and gives 1001.
        val provider = option.provider ?: manager.getBestProvider(option.criteria, true)
        if (provider == null) {
            fail(LocationErrorCode.ERROR_1001, IllegalStateException("no location provider enabled"))
            return
        }
        try {
            // A cached fix is delivered at once. In once mode that ends the call: nothing is
            // registered and started is not set. With no cached fix, a live request follows.
            if (option.lastKnownLocation) {
                manager.getLastKnownLocation(provider)?.let {
                    locationListener?.onLocationChanged(toCache(it))
                    if (option.onceLocation) {
                        return
                    }
                }
            }
            if (option.onceLocation) {
                // Both requests pass the main looper, so every systemListener callback runs on the
                // main thread. minTime is in milliseconds and minDistance in metres.
                manager.requestSingleUpdate(provider, systemListener, Looper.getMainLooper())
            } else {
                manager.requestLocationUpdates(provider, option.minTime, option.minDistance, systemListener, Looper.getMainLooper())
            }
            // This is reached only when neither request call threw.
            started = true
        } catch (e: SecurityException) {
            fail(LocationErrorCode.ERROR_1002, e)
        } catch (e: Exception) {
            fail(LocationErrorCode.ERROR_1003, e)
        }
    }

    fun stop() {
        // started is cleared even when no LocationManager is available.
        started = false
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(systemListener)
    }

    /**
     * Every failure path clears started, so isStarted is false after any reported error.
     */
    private fun fail(code: Int, e: Exception) {
        started = false
        exceptionListener?.onException(code, e)
    }

    private fun toCache(location: Location): LocationCache {
        val cache = LocationCache()
        cache.latitude = location.latitude
        cache.longitude = location.longitude
        // The fix time is formatted in the device's default time zone on a 24-hour clock.
        // Locale.US keeps the digits in ASCII.
        cache.timeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(location.time))
        try {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.let {
                cache.addr = it.getAddressLine(0)
                cache.country = it.countryName
                cache.province = it.adminArea
                // When the address has no locality, the city falls back to subAdminArea.
                cache.city = it.locality ?: it.subAdminArea
                cache.district = it.subLocality
                cache.street = it.thoroughfare
            }
        } catch (e: Exception) {
            // A geocoder failure does not drop the fix. The cache still carries its coordinates
            // and time, with errorCode 1004.
            cache.errorCode = LocationErrorCode.ERROR_1004
        }
        return cache
    }
}
