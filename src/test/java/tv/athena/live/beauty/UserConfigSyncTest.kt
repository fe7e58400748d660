/*
 * Drives the beauty camera screen against a test beauty-config server that is reached through
 * HydraLink. The test writes a cached config file for user 42 at strength 0.3, installs a server
 * that holds strength 0.6, and logs user 42 in. It then builds the screen and starts its preview.
 * The test waits for the server's strength to reach OrangeFilterEngine and checks that the Get
 * request carried uid 42. Last, it imports a formula through the React Native formula module, and
 * that formula has to arrive at the server as a SetLiveBeautyConfigReq. Teardown clears the Hydra
 * server and stops both servers held in the class's fields.
 */
package tv.athena.live.beauty

import com.cydaria.stub.OrangeFilterEngine
import com.duowan.companion.reactnative.beautyformula.RnBeautyFormulaService
import com.facebook.react.bridge.ReactApplicationContext
import com.google.protobuf.nano.MessageNano
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.renvaza.stub.HydraLink
import com.yy.dorlania.preview.GLCameraActivity
import com.yy.dorlania.preview.rnpackage.BeautyFormulaPackage
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.LiveBeautyConfig
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.LiveBeautyConfigBaseResp
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.live.streambase.services.core.MarshalContainer
import tv.athena.live.streambase.services.core.Pack
import tv.athena.live.streambase.services.core.Uint16
import tv.athena.live.streambase.services.core.Uint32
import tv.athena.live.streambase.services.core.UnmarshalContainer
import tv.athena.live.streambase.services.core.Unpack

/**
 * The beauty config server (service 2024) at the far end of the Hydra channel, framed as the app's 64k service type
 * sends and reads: it holds user 42's config ([held], the yyData key), answers GetLiveBeautyConfigReq with it and
 * keeps what SetLiveBeautyConfigReq brings.
 */
private class BeautyConfigServer(private val held: String) : HydraLink.Server {
    @Volatile var asked: GetLiveBeautyConfigReq? = null
    /**
     * Holds every Set request in arrival order and is only appended to, so last() is the newest.
     * The list is copy-on-write so the test can read it while the handler adds.
     */
    val saved = CopyOnWriteArrayList<SetLiveBeautyConfigReq>()

    /**
     * Reads the frame in a fixed order: uint16 max, uint16 min, a uint16-to-string map, three
     * header fields, then a body with a 32-bit length. Pops must follow push order, because
     * skipping a field misreads everything after it.
     */
    override fun onSvcData(svcType: Int, headers: Map<String, String>, data: ByteArray) {
        val unpack = Unpack(data)
        val max = unpack.popUint16().intValue()
        val min = unpack.popUint16().intValue()
        val params = HashMap<Uint16, String>()
        UnmarshalContainer.unmarshalMapUint16String(unpack, params)
        // Frames for any other service are dropped once the header and map are read, and they get
        // no reply.
        if (max != 2024) return
        // These three fields are not used, but they must be popped to reach the body.
        unpack.popBytes(); unpack.popUint32(); unpack.popUint32()
        val body = unpack.popBytes32()
        // min selects the command; any other command gets no reply.
        val reply: MessageNano = when (min) {
            GetLiveBeautyConfigReq.CMD_ID -> {
                asked = MessageNano.mergeFrom(GetLiveBeautyConfigReq(), body)
                GetLiveBeautyConfigResp().apply {
                    baseResp = LiveBeautyConfigBaseResp()
                    // The reply's key is the JSON string the server was built with. For example,
                    // skin(0.6) gives filter 71 at intensity 0.6.
                    config = LiveBeautyConfig().apply { key = held }
                    status = 1
                }
            }
            SetLiveBeautyConfigReq.CMD_ID -> {
                saved.add(MessageNano.mergeFrom(SetLiveBeautyConfigReq(), body))
                SetLiveBeautyConfigResp().apply { baseResp = LiveBeautyConfigBaseResp() }
            }
            else -> return
        }
        val out = MessageNano.toByteArray(reply)
        val pack = Pack()
        pack.push(Uint16(max.toLong()))
        // The reply's min is the request's min plus one, so a request with min N is answered with
        // N + 1.
        pack.push(Uint16(min + 1L))
        // Echoes only key 5 of the request's map. getValue throws if the request lacked key 5, and
        // then no reply is sent.
        MarshalContainer.marshalMapUint16String(pack, hashMapOf(Uint16(5L) to params.getValue(Uint16(5L))))
        // Mirrors the read layout: empty bytes, uint32 0, uint32 body length, then the body with a
        // 32-bit length.
        pack.push(ByteArray(0)); pack.push(Uint32(0L)); pack.push(Uint32(out.size.toLong())); pack.pushString32(out)
        HydraLink.deliver(svcType, pack.toBytes(), false)
    }
}

/**
 * The user's beauty config kept on the server, as the beauty camera screen syncs it over Hydra (BeautyConfigAdapter,
 * service 2024): signed-in user 42's config (filter 71 at 0.6) is fetched when the screen's beauty service starts and
 * the engine stand-in draws it; a formula imported on the screen (0.8) is saved back to the server.
 */
@RunWith(RobolectricTestRunner::class)
class UserConfigSyncTest {

    /**
     * Properties initialise in declaration order, so files exists before catalogue is built over
     * it.
     */
    private val files = filterPackageServer()

    private val catalogue = filterCatalogueServer(files)

    @After
    fun tearDown() {
        // HydraLink is called through its type, so the server stays installed across tests unless
        // it is cleared here.
        HydraLink.setServer(null)
        files.stop(0)
        catalogue.stop(0)
    }

    /**
     * For example, skin(0.6) gives
     * {"kSkinBeautyConfigKey":{"kUserDefaultFilterID":"71","kUserDefaultFilterIntensityValue":0.6,"kUserDefaultFilterType":"0"}}.
     */
    private fun skin(strength: Double) = JSONObject().put("kSkinBeautyConfigKey", JSONObject().put("kUserDefaultFilterID", "71")
        .put("kUserDefaultFilterIntensityValue", strength).put("kUserDefaultFilterType", "0"))

    /**
     * Uses exact Float equality, so a JSON 0.6 must come through as 0.6f for this to match.
     */
    private fun drawnAt(strength: Float) =
        OrangeFilterEngine.effects.values.any { it.resDir.contains("71") && it.params["0:Intensity"] == strength }

    @Test
    fun theServersConfigIsDrawnAndAnImportedOneIsSavedToIt() {
        // a file saved earlier for user 42 (0.3), which the server's config replaces
        File(RuntimeEnvironment.getApplication().cacheDir, "key_effect_user_config_data_42").writeText(JSONObject().put("yyData", skin(0.3).toString()).toString())
        // The server's 0.6 differs from the file's 0.3, so the drawn strength shows which source
        // won.
        val server = BeautyConfigServer(skin(0.6).toString())
        // The server is installed before login and before the screen is built, so the first Get
        // request reaches it.
        HydraLink.setServer(server)
        prepareCameraScreen(catalogue)
        var online = false // user 42 online on Hydra, as HydraManager logs in after the sign-in
        Hydra.login(42, Token(10, "otp".toByteArray(), "", "dev"), object : Hydra.Completion {
            override fun onSuccess() { online = true }
            override fun onFailed(code: Code?) {}
        })
        // Sign-in has to finish before the screen exists, because the fetch happens when the
        // screen's beauty service starts.
        awaitMain(1500) { online }

        // setup() takes the activity through create, start and resume.
        val screen = Robolectric.buildActivity(GLCameraActivity::class.java).setup()
        startCameraPreview(screen.get())
        awaitMain(1500) { drawnAt(0.6f) }
        // If no Get request arrived, asked is null and the assertion fails.
        assertEquals(42L, server.asked?.uid)
        // Both halves are needed: a 0.3 effect that is still drawn would mean the file's config
        // was applied as well.
        assertTrue("the server's filter strength is drawn, not the file's", drawnAt(0.6f) && !drawnAt(0.3f))

        // single() fails if the package yields no RnBeautyFormulaService module or more than one.
        val formulas = BeautyFormulaPackage().createNativeModules(ReactApplicationContext(screen.get()))
            .filterIsInstance<RnBeautyFormulaService>().single()
        formulas.updateUserConfig(JSONObject().put("lastBeautyVersion", "2")
            .put("yyData", JSONObject().put("data", skin(0.8).toString())).toString(), true)
        awaitMain(1500) { server.saved.isNotEmpty() }
        // The newest save's config key holds JSON; its kSkinBeautyConfigKey object carries the
        // imported strength.
        val sent = JSONObject(server.saved.last().config.key).getJSONObject("kSkinBeautyConfigKey")
        // A delta of 0.0 demands exactly 0.8.
        assertEquals(0.8, sent.getDouble("kUserDefaultFilterIntensityValue"), 0.0)
        // Takes the activity through pause, stop and destroy.
        screen.pause().stop().destroy()
    }
}
