/*
 * Installs a TelephonyApi with fixed values after the app has started, then decodes
 * getEncodedImsi's result with Base64 twice and expects the fixed IMSI back.
 */
package com.yy.mobile.util

import android.content.Context
import android.util.Base64
import com.yy.dorlania.awaitAppStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The encoded IMSI is the subscriber identity that the TelephonyApi reports, encoded twice.
 */
@RunWith(RobolectricTestRunner::class)
class TelephonyUtilsTest {

    @Test
    fun theEncodedImsiIsTheSubscriberIdentity() {
        awaitAppStart()
        TelephonyUtils.setTelephonyApi(object : TelephonyUtils.TelephonyApi {
            override fun getImsi(context: Context) = "460001234567890"
            override fun getDeviceId(context: Context) = "867530912345678"
            override fun getCarrierName() = "CMCC"
        })
        // The first decode yields Base64 text, which the second decode turns back into the IMSI.
        val once = String(Base64.decode(TelephonyUtils.getEncodedImsi(), Base64.DEFAULT))
        assertEquals("460001234567890", String(Base64.decode(once, Base64.DEFAULT)))
    }
}
