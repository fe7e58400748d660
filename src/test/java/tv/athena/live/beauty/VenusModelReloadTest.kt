package tv.athena.live.beauty

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.venus.VenusHandleCore

/**
 * The venus face models of a host that keeps them in a folder of its own, when a host asks the beauty service to
 * reload what was not ready. (Apart from VenusModelInstallTest: the models' install lives as long as the process.)
 */
@RunWith(RobolectricTestRunner::class)
class VenusModelReloadTest {

    @Test
    fun aReloadInstallsTheVenusModelsThatWereMissingAtStart() {
        // a host whose venus models lie in a folder that is not there yet when the service starts
        val config = testBeautyConfig()
        val models = File(config.context.filesDir, "venus_later")
        val host = object : ILiveBeautyConfig by config {
            override val venusAssetsPath = ""
            override val venuesDirPath = models.path
        }
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(host)
        val deadline = System.currentTimeMillis() + 15000
        while (ShadowLog.getLogsForTag("VenusHandleCore").none { "modelDir not exist" in it.msg } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals(VenusHandleCore.VenuesResourceStatus.UNREADY, VenusHandleCore.status)

        // the models arrive, and the host asks the service to reload what was not ready
        models.mkdirs()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { service.reloadEffectResource() }
        while (VenusHandleCore.status != VenusHandleCore.VenuesResourceStatus.READY && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals(VenusHandleCore.VenuesResourceStatus.READY, VenusHandleCore.status)
        scope.cancel()
        service.destroy()
    }
}
