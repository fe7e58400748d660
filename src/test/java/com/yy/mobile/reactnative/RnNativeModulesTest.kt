/*
 * Calls each native module directly from JUnit, the way JS would reach it. Before every test the
 * app is started, a MainActivity is built and resumed, and a fresh ReactApplicationContext is tied
 * to a proxy instance. module() then resolves JS names against the registered packages and caches
 * what it finds for that test. Asynchronous answers come back through promised(), which waits on a
 * proxied Promise, and event(), which waits on the emitter log. Both poll through waitFor(), which
 * keeps the main looper draining while they wait.
 */
package com.yy.mobile.reactnative

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Looper
import android.util.Base64
import androidx.startup.InitializationProvider
import com.bumptech.glide.Glide
import com.dorlania.pcpeer.StandInPcPeer
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.basesdk.app.VipInfo
import com.duowan.companion.reactnative.clipboard.RnClipboardService
import com.duowan.companion.reactnative.rntonative.RnToNativeService
import com.facebook.react.LazyReactPackage
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactBridge
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.touch.JSResponderHandler
import com.yy.mobile.animationplayer.manager.YYAnimationPlayerManager
import com.google.protobuf.nano.MessageNano
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.MainActivity
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.preview.rnpackage.BeautyPreRnPackage
import com.yy.dorlania.preview.rnpackage.RnToNativePackage
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.mediaplayer.MPlayerSetting
import com.yy.mobile.mediaplayer.MediaPlayerService
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.rnbridge.modules.RnBusModule
import com.yy.mobile.reactnative.rnbridge.modules.RnCapabilityModule
import com.yy.mobile.reactnative.rnbridge.modules.RnDownloadModule
import com.yy.mobile.reactnative.rnbridge.modules.RnHiidoModule
import com.yy.mobile.reactnative.rnbridge.modules.RnHostStateModule
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule
import com.yy.mobile.reactnative.rnbridge.modules.RnShareModule
import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule
import com.yy.mobile.reactnative.rnbridge.modules.RnYYUtilsModule
import com.yy.mobile.reactnative.rnbridge.modules.download.DLConfiguration
import com.yy.mobile.reactnative.rnbridge.modules.download.LocalCache
import com.yy.mobile.reactnative.rnbridge.modules.download.PreDownloadCfg
import com.yy.mobile.reactnative.rnbridge.modules.download.RnDownloadTask
import com.yy.mobile.reactnative.rnbridge.modules.download.TaskExecutorFactory
import com.yy.mobile.reactnative.rnbridge.viewmonitor.ViewMonitorModule
import com.yy.mobile.rn.glide.modules.FrescoModule
import com.yy.mobile.rn.glide.modules.ImageLoaderModule
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeRnToNativeServiceSpec
import com.yy.mobile.util.AllowPrivacyUtil
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.rnbundle.RnBundleServer
import stubs.stats.StatsCollector
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture

/**
 * The native modules that the app's RN start registers (YYReactInstanceManager's own packages, then
 * ReactNativeInit's) and those its launchers add (MainActivity's RnToNativePackage, the beauty overlay's
 * BeautyPreRnPackage), each looked up by the name JS uses and called as JS calls it. No JS engine runs here
 * (its native libraries can't load): the instance is a stand-in that hands the modules their queues and the
 * event emitter, whose events the test reads; Arguments' maps are Java-only ones for the same reason.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RnNativeModulesTest.JavaArguments::class, RnNativeModulesTest.NoReactNativeJni::class])
class RnNativeModulesTest {

    /** Arguments builds its maps in the RN native library; JS-side maps here are RN's Java-only ones. */
    @Implements(Arguments::class)
    class JavaArguments {
        companion object {
            /**
             * Because these maps are Java-only, every payload a module emits can be read back in
             * the test, which is why event payloads are cast straight to ReadableMap.
             */
            @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
            @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
        }
    }

    /** The bridge's native classes load RN's native library as they start; nothing native of them is called here. */
    @Implements(ReactBridge::class)
    class NoReactNativeJni {
        companion object {
            @JvmStatic @Implementation fun staticInit() = Unit
        }
    }

    companion object {
        /**
         * One collector serves every test in the class; it stays up across all of them and is
         * stopped once, after the last.
         */
        private val collector = StatsCollector()

        @JvmStatic
        @AfterClass
        fun stopTheCollector() = collector.stop()
    }

    private lateinit var activity: MainActivity
    private lateinit var ctx: ReactApplicationContext
    private val events = mutableListOf<Pair<String, Any?>>()
    /**
     * Modules already resolved by module(), keyed by JS name. JUnit makes a new test instance for
     * each test, so each test starts with an empty cache.
     */
    private val modules = HashMap<String, NativeModule>()

    /**
     * Backs an interface with a JDK proxy whose calls go to answer as (method name, arguments).
     * hashCode, equals and toString are answered here, by identity and by type name. A null answer
     * from a boolean method becomes false, because a proxy that returns null for a primitive
     * result throws NullPointerException.
     */
    private fun <T> stand(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
            val args = a ?: arrayOf()
            // Reflection passes null rather than an empty array for a call with no arguments, so
            // args is always an array from here on.
            when (m.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> type.simpleName
                else -> answer(m.name, args) ?: if (m.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        })

    @Before
    fun startTheAppAndAnInstance() {
        // Waits for the app's start to finish before anything below builds on it.
        awaitAppStart()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // the user's consent starts Hydra and the statistics
        // setup() takes the activity through create, start and resume, so it is the resumed screen
        // the modules see.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ctx = ReactApplicationContext(activity)
        // These are the queue threads the modules post to. The handler rethrows anything a queue
        // thread throws, so the failure is not swallowed.
        val queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it }
        ctx.initializeWithInstance(stand(CatalystInstance::class.java) { name, args ->
            when (name) {
                "getJSModule" -> stand(args[0] as Class<*>) { call, a -> // RCTDeviceEventEmitter.emit, RCTEventEmitter.receiveEvent
                    synchronized(events) { events += if (call == "emit") a[0] as String to a.getOrNull(1) else a[1] as String to a[2] }
                }
                "getReactQueueConfiguration" -> queues
                "getNativeModule" -> module<NativeModule>((args[0] as? String)
                    ?: (args[0] as Class<*>).getAnnotation(ReactModule::class.java).name)
                else -> null
            }
        })
        // Resumes the context with this activity, so a module that asks the context for its
        // current activity gets this one.
        ctx.onHostResume(activity)
    }

    /** The module JS gets under this name: the last registered package that holds it, as RN's registry picks. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> module(name: String): T = modules.getOrPut(name) {
        (YYReactInstanceManager.getReactPackages() + listOf(RnToNativePackage(), BeautyPreRnPackage())).reversed()
            .firstNotNullOf { p ->
                when (p) {
                    is TurboReactPackage -> p.reactModuleInfoProvider.reactModuleInfos[name]?.let { p.getModule(name, ctx) }
                    is LazyReactPackage -> p.getNativeModuleIterator(ctx).firstOrNull { it.name == name }?.module
                    else -> null
                }
            }
    } as T

    /** Calls [call] with a Promise as JS hands one, and waits for what it resolves. */
    private fun promised(call: (Promise) -> Unit): Any? {
        // The future completes on the first Promise call. resolve's value becomes the result. Any
        // other Promise method fails the future with an AssertionError naming the method and its
        // arguments, which done.get() rethrows wrapped in an ExecutionException.
        val done = CompletableFuture<Any?>()
        call(stand(Promise::class.java) { name, args ->
            if (name == "resolve") done.complete(args[0]) else done.completeExceptionally(AssertionError("$name ${args.toList()}"))
        })
        // This polls rather than blocks, because an answer posted to the main looper only runs
        // while waitFor idles it.
        waitFor("promise") { done.isDone }
        return done.get()
    }

    /**
     * Checks first, then keeps running due main-looper work and sleeping 20 ms between checks.
     * Once 10 s pass with the check still false, it throws an AssertionError "timed out: "
     * followed by what.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            // Robolectric's main looper does not advance on its own; main-thread callbacks, such
            // as posted emits or resolves, run only here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the payload of the earliest recorded event with this name. Later events of the same
     * name are ignored, and the list is never cleared within a test.
     */
    private fun event(name: String): Any? {
        waitFor("event $name") { synchronized(events) { events.any { it.first == name } } }
        return synchronized(events) { events.first { it.first == name }.second }
    }

    @Test
    fun capabilityModuleAnswersFromTheHostsApiList() {
        val capability = module<RnCapabilityModule>("CapabilityModule")
        // Both checks must pass for the first assert. A method missing from the list, such as
        // readAll beside readFile, answers false.
        assertTrue(capability.canIUseNmApi("YYUtils.readFile") && capability.canIUseJsApi("device.systemName"))
        assertFalse(capability.canIUseNmApi("YYUtils.readAll"))
    }

    @Test
    fun bridgeJsModuleInvokesTheWebJsApiSet() {
        // jsInvoke takes the JS API's module, method and JSON argument string, and whatever it
        // resolves is compared as-is.
        assertEquals("Android", promised { module<RnJsBridgeModule>("BridgeJsModule").jsInvoke("device", "systemName", "{}", it) })
    }

    @Test
    fun yypApiSendsProtobufOverHydraAndHandsBackTheAnswer() {
        // The installed peer records the requests that reach it; the last one is checked below.
        val peer = StandInPcPeer.install()
        // The request is an empty AuthTokenReq, serialized and Base64-encoded without line breaks.
        val request = Base64.encodeToString(MessageNano.toByteArray(Auth.AuthTokenReq()), Base64.NO_WRAP)
        var online = false // the signed-in user's Hydra login, as the app makes it after the sign-in
        // The login is asynchronous: waitFor polls online until the success callback runs. A
        // failure leaves online false until the 10 s timeout.
        Hydra.login(42, Token(10, "otp".toByteArray(), "", "dev"), object : Hydra.Completion {
            override fun onSuccess() { online = true }
            override fun onFailed(code: Code?) = Unit
        })
        waitFor("hydra login") { online }
        // Command ids go in as Double, the type JS numbers arrive as. The answer is a Base64
        // string of response bytes, which is decoded into an AuthTokenResp below.
        val answer = promised {
            module<RnYYPModule>("YYPApi")
                .sendPbDataApi(Auth.AuthTokenReq.MAX_CMD.toDouble(), Auth.AuthTokenReq.CMD_ID.toDouble(), request, it)
        }
        // The newest request the peer saw must carry the same command id that was passed in.
        assertEquals(Auth.AuthTokenReq.CMD_ID, peer.requests.last().key)
        assertTrue(MessageNano.mergeFrom(Auth.AuthTokenResp(), Base64.decode(answer as String, Base64.DEFAULT)).token.startsWith("pc-token-"))
    }

    @Test
    fun hiidoReportModuleReportsTheEvent() {
        // Points the SDK's reports at the local collector.
        HiidoSDK.instance().setOptions(HiidoSDK.Options().apply { serverMode = 0; testServer = collector.url() })
        promised {
            module<RnHiidoModule>("HiidoReportModule")
                .hiidoReport("rn_click", "buy", JavaOnlyMap.of("count", 3.0), it)
        }
        // The app's own statistics can reach the collector first. So after the first report, each
        // round waits for one more, until an rn_click report shows up or 15 s pass.
        var reports = collector.await(1, 15000)
        val end = System.currentTimeMillis() + 15000
        while (reports.none { it["eid"] == "rn_click" } && System.currentTimeMillis() < end) {
            reports = collector.await(reports.size + 1, end - System.currentTimeMillis())
        }
        // single() also fails if the event was reported more than once.
        val report = reports.single { it["eid"] == "rn_click" }
        assertEquals("buy", report["label"])
        // The property text is matched loosely, since 3.0 may be written as "3" or "3.0" and
        // contains("3") accepts both. The text itself is the failure message.
        assertTrue(report["prop"], report["prop"]!!.contains("count") && report["prop"]!!.contains("3"))
    }

    @Test
    fun frescoModuleClearsTheImageCacheOnDataWipe() {
        // The file sits in Glide's photo cache directory, which the wipe is expected to empty.
        val cached = File(Glide.getPhotoCacheDir(activity), "earlier.0").apply { writeText("image") }
        // The wipe runs on a thread of its own and is waited for at most 10 s. If it is still
        // running then, the file can still exist and the assertion fails.
        val wipe = Thread { module<FrescoModule>("FrescoModule").clearSensitiveData() }
        wipe.start()
        wipe.join(10_000)
        assertFalse(cached.exists())
    }

    @Test
    fun fileDownloaderSavesTheUrlsFile() {
        val server = RnBundleServer()
        server.start()
        try {
            // Registers common bundle 5 at version 1.0.0 with these bytes; the request below asks
            // for the matching /files/common-5-1.0.0.zip path.
            server.addCommon(5, "1.0.0", "hello file".toByteArray())
            // The promise resolves with the saved file's path, which is read back to compare its
            // contents.
            val result = promised {
                module<RnDownloadModule>("FileDownloader")
                    .downloadUrl(server.domain() + "/files/common-5-1.0.0.zip", "notes", "a.txt", false, it)
            }
            assertEquals("hello file", File(result.toString()).readText())
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop()
        }
    }

    @Test
    fun preDownloadHandsAListedUrlItsCachedCopy() {
        val url = "http://127.0.0.1:1/gifts/rose.png" // no server: only the cached copy can answer
        // Lists the url under the gifts folder in the shared pre-download config. The finally
        // block empties the config again, so later tests see no listing.
        DLConfiguration.preDownloadConfigs = listOf(PreDownloadCfg(url, "gifts", 0, false))
        try {
            val cache = LocalCache()
            // Places the cached copy exactly where LocalCache resolves it for the gifts folder and
            // this url, creating the folder first.
            File(cache.resolveSaveDir("gifts"), cache.resolveFileName("", url, false))
                .apply { parentFile!!.mkdirs(); writeText("cached rose") }
            // The task wants the file elsewhere, at shown/rose.png, and a network fetch to port 1
            // cannot succeed.
            val task = RnDownloadTask(url, cache.resolveSaveDir("shown"), "rose.png")
            // execute is a suspend call, so it is run to completion with runBlocking; the assert
            // expects it to return true.
            assertEquals(true, runBlocking { TaskExecutorFactory.createExecutor(task, cache).execute(task) })
            assertEquals("cached rose", task.file.readText())
        } finally {
            DLConfiguration.preDownloadConfigs = emptyList()
        }
    }

    @Test
    fun hostStateTellsTheAppIsInFront() {
        // the system installs the app's providers, the lifecycle library's start among them; Robolectric does when asked
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.yy.dorlania.androidx-startup")
        // This second MainActivity starts after the provider is in place, so its start reaches the
        // lifecycle observers the provider installed.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val state = module<RnHostStateModule>("HostState").getHostState()
        // The map's host_state entry must read "active" while the app is in front.
        assertEquals("active", state.getString("host_state"))
    }

    @Test
    fun rnBusSendsTheMessageToEachInstance() {
        // JS numbers are doubles, so the score is sent as 3.0 and read back with getDouble.
        val params = JavaOnlyMap.of("score", 3.0)
        module<RnBusModule>("RnBus").send("scored", params)
        // The delivered message wraps the bus call as eventName plus the original params map.
        val message = event("onReceiveRnBusMessage") as ReadableMap
        assertEquals("scored", message.getString("eventName"))
        assertEquals(3.0, message.getMap("params")!!.getDouble("score"), 0.0)
    }

    @Test
    fun rnShareHandsSavedDataToAnotherInstance() {
        // A null config is accepted here.
        module<RnShareModule>("RnShare")
            .saveData("profile", JavaOnlyMap.of("nick", "ann"), null)
        // A module on a different context still reads the saved data, so the store outlives a
        // single module instance.
        val other = RnShareModule(ReactApplicationContext(activity))
        assertEquals("ann", other.getData("profile")!!.getString("nick"))
    }

    @Test
    fun rnShareSavesDataWithAConfigThatLeavesNotifyOut() {
        // An empty config map works as well; the data saved with it is read back unchanged through
        // the same module.
        module<RnShareModule>("RnShare").saveData("level", JavaOnlyMap.of("value", 2.0), JavaOnlyMap())
        assertEquals(2.0, module<RnShareModule>("RnShare").getData("level")!!.getDouble("value"), 0.0)
    }

    @Test
    fun yyUtilsTimerFiresItsEvent() {
        // setTimeout returns the new timer's id, and the timeout event carries that same id as
        // timerId once the 10 ms pass.
        val id = module<RnYYUtilsModule>("YYUtils").setTimeout(10.0)
        assertEquals(id, (event("YYUtil-onReceiveTimeout") as ReadableMap).getString("timerId"))
    }

    @Test
    fun viewMonitorAnnouncesTheShownScreen() {
        // After watch(), the resumed MainActivity is announced by its canonical class name.
        module<ViewMonitorModule>("ViewMonitor").watch()
        assertEquals(MainActivity::class.java.canonicalName, (event("onViewContainerStart") as ReadableMap).getString("name"))
    }

    @Test
    fun imageLoaderReadsAnImagesSize() {
        // A 3 by 2 pixel PNG is written to the cache dir, so the expected size is known.
        val png = File(activity.cacheDir, "dot.png")
        png.outputStream().use {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The image is named by its file URI, and the promise resolves with a width and height
        // map.
        val size = promised { module<ImageLoaderModule>("ImageLoader").getSize(png.toURI().toString(), it) } as ReadableMap
        assertEquals(3, size.getInt("width"))
        assertEquals(2, size.getInt("height"))
    }

    @Test
    fun clipboardServiceCopiesTheText() {
        // The text must end up as the first item of the system clipboard's primary clip.
        module<RnClipboardService>("ClipboardService").setText("copied from js")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copied from js", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun rnToNativeServiceHandsTheVipStateToTheApp() {
        module<RnToNativeService>("RnToNativeService")
            .setVipInfo(JavaOnlyMap.of("isVip", true, "expireTime", 1_900_000_000_000.0))
        // expireTime arrives from JS as a double. 1.9e12 converts to a Long exactly, so equality
        // with VipInfo(true, 1_900_000_000_000L) holds. The app-side state is read through the
        // flow of the Darts-registered IRnToNativeCore.
        assertEquals(VipInfo(true, 1_900_000_000_000L), DartsApi.getDartsNullable(IRnToNativeCore::class.java)!!.vipInfoFlow.value)
    }

    @Test
    fun rnToNativePackageListsItsServiceAsTheTurboModuleJsAsksFor() {
        // the new architecture's registry finds a package's module by the name its module infos list, then makes it
        val info = RnToNativePackage().reactModuleInfoProvider.reactModuleInfos["RnToNativeService"]!!
        // Besides being a TurboModule, the info must name the NativeRnToNativeServiceSpec class.
        assertTrue(info.isTurboModule)
        assertEquals(NativeRnToNativeServiceSpec::class.java.name, info.className())
    }

    @Test
    fun animationPlayerPlaysAnSvgaAndTellsJs() {
        val svga = File(activity.cacheDir, "gift.svga").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Takes the first on-demand package that can build the RTNAnimationPlayer view manager;
        // firstNotNullOf throws if none can.
        val manager = YYReactInstanceManager.getReactPackages().firstNotNullOf {
            (it as? ViewManagerOnDemandReactPackage)?.createViewManager(ctx, "RTNAnimationPlayer") } as YYAnimationPlayerManager
        // Each animation test gives its view its own tag: 9 here, 10 in the next test.
        val view = manager.createView(9, ThemedReactContext(ctx, activity), null, null, JSResponderHandler())
        manager.receiveCommand(view, "playWithParams", JavaOnlyArray.of("file://" + svga.absolutePath, false, null, null))
        assertTrue(event("onStart") is ReadableMap) // the player started: JS's onStart handler is called
    }

    @Test
    fun animationPlayerTellsJsWhenTheFileCannotBePlayed() {
        // An empty file gives the player nothing it can parse.
        val svga = File(activity.cacheDir, "broken.svga").apply { writeBytes(byteArrayOf()) }
        val manager = YYReactInstanceManager.getReactPackages().firstNotNullOf {
            (it as? ViewManagerOnDemandReactPackage)?.createViewManager(ctx, "RTNAnimationPlayer") } as YYAnimationPlayerManager
        val view = manager.createView(10, ThemedReactContext(ctx, activity), null, null, JSResponderHandler())
        manager.receiveCommand(view, "playWithParams", JavaOnlyArray.of("file://" + svga.absolutePath, false, null, null))
        assertTrue(event("onError") is ReadableMap) // the file does not parse: JS's onError handler is called
    }

    @Test
    fun mediaPlayerServiceLoopsItsPlayer() {
        val player = module<MediaPlayerService>("MediaPlayerService")
        // create returns a session handle that every later call takes; destroy releases it at the
        // end.
        val session = player.create()
        player.setLoop(session, true)
        assertTrue(player.isLoop(session))
        player.destroy(session)
    }

    @Test
    fun mediaPlayerServiceLoopsItsMedia3Player() {
        MPlayerSetting.enabled = true // the setting picks the Media3 backend for the players made next
        try {
            val player = module<MediaPlayerService>("MediaPlayerService")
            val session = player.create()
            player.setLoop(session, true)
            assertTrue(player.isLoop(session))
            player.destroy(session)
        } finally {
            // Resetting the setting means players made in later tests use the default backend.
            MPlayerSetting.enabled = false
        }
    }

    @Test
    fun mediaPlayerServiceTellsJsTheNewDeviceVolume() {
        val player = module<MediaPlayerService>("MediaPlayerService")
        val session = player.create()
        // The expected volume is the new stream value over the stream's max. For example, with a
        // max of 15, a value of 7 gives about 0.467.
        val max = (activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // This is the broadcast the system sends on a volume change, here for the music stream
        // going from 3 to 7.
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
            .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 7)
            .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 3))
        assertEquals(7.0 / max, (event("onDeviceVolumeChanged") as ReadableMap).getDouble("volume"), 1e-9)
        player.destroy(session)
    }

    @Test
    fun mediaPlayerServiceAnswersAnOpenThatDestroyCutsShort() {
        val player = module<MediaPlayerService>("MediaPlayerService")
        val session = player.create()
        val answer = CompletableFuture<String>()
        // The Promise records only which method answered, so either resolve or reject ends the
        // wait below.
        player.setDataSource(session, "https://media.example/clip.mp4", 60_000.0,
            stand(Promise::class.java) { name, _ -> answer.complete(name) })
        shadowOf(Looper.getMainLooper()).idle() // the prepare starts and waits
        // The destroy comes while the prepare is still waiting, and it must still settle the
        // promise.
        player.destroy(session)
        waitFor("the open's answer") { answer.isDone } // JS's await ends instead of hanging
    }
}
