package com.yy.mobile.location

import android.os.Bundle

/**
 * What LocationClient tells its listener: a fix as a LocationCache, and the provider's status.
 */
interface ILocationListener {
    fun onLocationChanged(info: LocationCache)

    fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)

    fun onProviderEnabled(provider: String)

    fun onProviderDisabled(provider: String)
}
