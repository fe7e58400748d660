package tv.athena.live.beauty

import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyCacheService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy

/**
 * The SDK's effect cache as a host clears it (ILiveBeautyCacheService through Axis): user 1's beauty service saves
 * the user's choice of filter 71; while the service lives, clearing all is refused; clearing what can be deleted
 * removes the downloaded filter 72 and keeps filter 71.
 */
@RunWith(RobolectricTestRunner::class)
class LiveBeautyCacheServiceTest {

    @Test
    fun clearingKeepsTheUsersFilterAndClearsAllOnlyWithNoServiceLiving() = runBlocking {
        val config = testBeautyConfig(http = catalogueHttp(filterGroup("http://127.0.0.1:1/71.zip")), localUserConfig = true)
        val filters = File(config.context.filesDir, "Effect/Filter")
        for (id in listOf("71", "72")) File(filters, "$id/effect0.ofeffect").apply { parentFile!!.mkdirs() }.writeText("{}")
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        val skin = JSONObject().put("kUserDefaultFilterID", "71").put("kUserDefaultFilterIntensityValue", 0.5)
        val formula = JSONObject().put("yyData", JSONObject().put("data", JSONObject().put("kSkinBeautyConfigKey", skin).toString()))
        // saved once the service knows where the user's config comes from (it saves in the background)
        val saved = File(config.context.cacheDir, "key_effect_user_config_data_1")
        var accepted = false
        awaitMain(1500) {
            accepted = accepted || runBlocking { service.updateUserConfig(formula.toString(), true) } == 0
            accepted && saved.exists()
        }
        assertTrue(saved.exists() && "71" in saved.readText())

        val cache = Axis.getService(ILiveBeautyCacheService::class.java)!!
        assertEquals(1, cache.clearBeautyCache(config.context, BeautyMode.YY, CacheClearStrategy.AllClear))
        assertTrue(cache.getCanDeleteCacheSizeInBytes(config.context, BeautyMode.YY)!! > 0)
        cache.clearBeautyCache(config.context, BeautyMode.YY, CacheClearStrategy.AllCanDeleteClear)
        assertFalse(File(filters, "72").exists())
        assertTrue(File(filters, "71/effect0.ofeffect").exists())
        service.destroy()
    }
}
