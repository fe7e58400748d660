/*
 * Feeds GPS fixes through Robolectric's shadow LocationManager after granting fine location. Each
 * caller registers through getRealRecentLocation, and each simulated fix is followed by idling the
 * main looper so listeners run before the next request. Each listener appends the latitude it
 * hears to its own list.
 */
package com.yy.mobile.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Two callers each ask for one fix: each hears only the fix it asked for. */
@RunWith(RobolectricTestRunner::class)
class LocationCoreTest {

    @Test
    fun eachCallerGetsOnlyItsOwnFix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val first = mutableListOf<Double>()
        val second = mutableListOf<Double>()
        fun listener(heard: MutableList<Double>) = object : OnLocationListener() {
            override fun onLocationChanged(info: LocationCache) { heard += info.latitude }
        }
        fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; longitude = 121.5; time = 1L }

        LocationCore.getRealRecentLocation(listener(first), null)
        // This fix arrives while only the first listener has asked.
        locationManager.simulateLocation(fix(31.25))
        shadowOf(Looper.getMainLooper()).idle()

        LocationCore.getRealRecentLocation(listener(second), null)
        locationManager.simulateLocation(fix(39.9))
        shadowOf(Looper.getMainLooper()).idle()

        // A first list holding only 31.25 shows the first listener was not called again for the
        // second fix.
        assertEquals(listOf(31.25), first)
        assertEquals(listOf(39.9), second)
    }
}
