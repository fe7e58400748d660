/*
 * Adapter over ILocationListener that makes only onLocationChanged mandatory and gives status and
 * provider callbacks empty defaults.
 */
package com.yy.mobile.location

import android.os.Bundle

abstract class OnLocationListener: ILocationListener {
    abstract override fun onLocationChanged(info: LocationCache)

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
