/*
 * Exercises the beauty SDK's service, its channel-config mapping and its effect-catalogue loader,
 * each built from the shared test config with a catalogue HTTP provider that answers from memory
 * and records each url. The catalogue cases build the Ovo config directly on a shared coroutine
 * scope using the unconfined dispatcher, so what it launches starts on the test thread; the scope
 * is cancelled after each case. The gesture case waits on a file the SDK rewrites, pumping the
 * main looper until it changes or 15 seconds pass.
 */
package tv.athena.live.beauty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.SBInfo
import tv.athena.live.beauty.core.channel.createChannelConfig
import tv.athena.live.beauty.core.api.channel.YYChannelConfig
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.data.OvoConfigImplFactory
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.framewrok.LoginService
import tv.athena.live.beauty.utils.beautyInjectContext
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import java.io.File
import org.robolectric.shadows.ShadowLooper

/**
 * The beauty SDK as a host starts it: the service from the Axis factory, its user-config ("formula") import and
 * export, and the effect catalogue loaded over the host's HTTP provider.
 */
@RunWith(RobolectricTestRunner::class)
class LiveBeautySdkTest {

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; Unconfined runs launched
     * coroutines on the calling thread until their first suspension.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * Every GET url the catalogue provider received, in order; the fetch case expects exactly one.
     */
    private val urls = mutableListOf<String>()

    /**
     * Answers every GET with the group holding filter 71 and appends the url to urls.
     */
    private val http = catalogueHttp(filterGroup("http://127.0.0.1/71.zip")) { urls += it }

    private val config = testBeautyConfig(http = http)

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun formulaImportedIntoTheFactoryServiceExportsTheSameChoices() = runBlocking {
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        // Each section holds its data as a JSON string, not a nested object, next to a
        // lastBeautyVersion of 3.
        val formula = JSONObject()
            .put("yyData", JSONObject().put("data", JSONObject().put("thin_face", 40).toString()))
            .put("visualEffect", JSONObject().put("data", JSONObject().put("filter", "pink").toString()))
            .put("lastBeautyVersion", "3")

        // 0 means the formula was accepted; the export below must then reflect it.
        assertEquals(0, service.updateUserConfig(formula.toString(), false))
        val exported = JSONObject(service.exportUserConfig())
        // The exported data fields are strings as well, so each is parsed again before thin_face
        // 40 and filter pink are read.
        assertEquals(40, JSONObject(exported.getJSONObject("yyData").getString("data")).getInt("thin_face"))
        assertEquals("pink", JSONObject(exported.getJSONObject("visualEffect").getString("data")).getString("filter"))
        // Text that is not a formula gives -1.
        assertEquals(-1, service.updateUserConfig("not a formula", false))
        service.destroy()
    }

    @Test
    fun channelInfoHidesTheStyleUpTitleOnlyWhenAsked() {
        // The Boolean in SBInfo becomes an Int in the channel config: true gives 1 and the default
        // gives 0, while styleUpListGravity passes through unchanged as 5.
        assertEquals(1, SBInfo(hiddenStyleUpTitle = true, styleUpListGravity = 0).createChannelConfig().hiddenStyleUpTitle)
        assertEquals(0, SBInfo(styleUpListGravity = 5).createChannelConfig().hiddenStyleUpTitle)
        assertEquals(5, SBInfo(styleUpListGravity = 5).createChannelConfig().styleUpListGravity)
    }

    @Test
    fun requestedTypesAreFetchedAndAMissingTypeBecomesEmpty() = runBlocking {
        // Set before the factory call so the objects built below see this test's application.
        beautyInjectContext = config.context
        val login = LoginService().apply { setUid(1L) }
        val ovo = OvoConfigImplFactory.createOvoConfig(
            scope, PublessConfigManager(scope, config, login), config, login, YYChannelConfig(), BeautyLocalDefaultData()
        )
        // Filter, which the catalogue has, and decal, which it has none of.
        ovo.updateEffectTypes(arrayListOf("filter", "decal"))
        ovo.syncEffectGroups()

        // Both types go in one request; its url starts at the config's ovoBaseUrl, and its
        // typeNames list ends with a comma after decal.
        assertTrue(urls.single(), urls.single().startsWith("http://127.0.0.1:1/ovo/multiType?") && "typeNames=filter,decal," in urls.single())
        // The filter group holds only filter 71, and a type the reply lacks comes back as an empty
        // list rather than null.
        assertEquals(listOf(71), ovo.getFilterEffectGroupFlow().value?.single()?.emoticonsList?.map { it.id })
        assertEquals(emptyList<Any>(), ovo.getSpecialEffectGroupFlow().value)
    }

    @Test
    fun theLightFaceListComesFromTheFlatCatalogue() = runBlocking {
        // With type flat, only urls containing flat get the group holding effect 81, and every
        // other GET gets an empty list; the mode is BDGASSIST instead of the default YY.
        val flat = testBeautyConfig(http = catalogueHttp("""[{"id":8,"bid":"simpleshape","name":"Light","typeName":"flat",
            "emoticons":[{"id":81,"orderNo":1,"url":"http://127.0.0.1/81.zip","name":"Slim","md5":"m81","operationType":0}]}]""",
            type = "flat"), mode = BeautyMode.BDGASSIST)
        beautyInjectContext = flat.context
        val login = LoginService().apply { setUid(1L) }
        val ovo = OvoConfigImplFactory.createOvoConfig(
            scope, PublessConfigManager(scope, flat, login), flat, login, YYChannelConfig(), BeautyLocalDefaultData()
        )
        ovo.syncEffectGroups()

        assertEquals(listOf(81), ovo.fetchServerEffectList()?.map { it.id })
    }

    @Test
    fun aForcedRecoveryDropsSavedGesturesThatTheCatalogueNoLongerHas() {
        // the gesture list that the gesture component saved for user 1; the catalogue holds no gesture 72
        val saved = File(config.context.cacheDir, "bty_key_effect_gesture_1")
        // One saved gesture, 72 in its first field, which the catalogue reply (filter 71 only)
        // does not list.
        saved.writeText("""[{"_2f_aa":72,"_2f_ab":"Heart","_2f_ac":0,"_2f_ad":"heart","_2f_ae":"heart","_2f_af":"Show a heart"}]""")
        // Added before the service is created, so the gesture component is among those the service
        // starts with.
        config.components!!.add(IGestureComponentApi::class.java)
        val service = Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        // the component's one api object serves its inner callers too
        val gestures = service.getBeautyComponentApi(IGestureComponentApi::class.java) as IInnerGestureComponentApi
        assertNotNull(gestures.getGesturePanelOpenFlow())

        // The rewrite of the saved file comes later, so the loop below pumps the main looper until
        // the file reads [] or 15 s pass.
        service.forceRecoverLocalConfig(true)
        val deadline = System.currentTimeMillis() + 15000
        while (saved.readText() != "[]" && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals("[]", saved.readText())
        // With the saved list emptied, the last developer config reads back as the string null.
        assertEquals("null", gestures.getLastGestureDevConfig())
        service.destroy()
    }
}
