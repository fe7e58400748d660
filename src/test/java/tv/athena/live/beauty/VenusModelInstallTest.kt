/*
 * Starts a beauty service from testBeautyConfig through Axis, then drains the main looper every 20
 * ms on the test thread. It stops when VenusHandleCore.status reads READY or 15 s pass. It then
 * checks that the installed model config exists and has version "1", and destroys the service.
 */
package tv.athena.live.beauty

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.venus.VenusHandleCore

/** The venus face models that the beauty service installs from the app's assets when a host starts it. */
@RunWith(RobolectricTestRunner::class)
class VenusModelInstallTest {

    private val config = testBeautyConfig()

    @Test
    fun startingTheServiceCopiesTheVenusModelsFromTheAssetsAndMarksThemReady() {
        // The installed config is expected here, under the config context's filesDir.
        val installed = File(config.context.filesDir, "orangefilter/venus_model_config.json")
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        val deadline = System.currentTimeMillis() + 15000
        // status is read through VenusHandleCore's type. A timeout leaves the loop without READY,
        // and the assertion below then fails.
        while (VenusHandleCore.status != VenusHandleCore.VenuesResourceStatus.READY && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals(VenusHandleCore.VenuesResourceStatus.READY, VenusHandleCore.status)
        assertTrue(installed.exists())
        assertEquals("1", org.json.JSONObject(installed.readText()).optString("version"))
        service.destroy()
    }
}
