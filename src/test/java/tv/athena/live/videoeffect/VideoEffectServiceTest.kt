/*
 * Runs the effect service against a camera adapter that captures the render observer. Effects are
 * loaded from config files written under the app's files directory and then checked in the stub
 * engine's effect table. Each loading test calls init, startPreview and renderer.onInit in that
 * order, and a load before the preview is expected to yield null. The last test drives GlHandler
 * alone, with ops queued before start.
 */
package tv.athena.live.videoeffect

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cydaria.stub.OrangeFilterEngine
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.EffectInitParam
import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.IVideoRenderProducer
import tv.athena.live.videoeffect.api.adapter.ThunderEngineAdapter
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.engine.gl.GlHandler

@RunWith(RobolectricTestRunner::class)
class VideoEffectServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val service = Axis.getService(IVideoEffectService::class.java)!!
    /**
     * Only setRenderObserver fills this, and the tests dereference it right after startPreview.
     */
    private var renderer: IVideoRenderProducer? = null

    /** The host camera: it hands the engine its render callbacks once the preview runs. */
    private val camera = object : ThunderEngineAdapter() {
        override fun setCaptureObserver(captureObserver: IVideoCaptureProducer?) {}
        override fun setRenderObserver(renderObserver: IVideoRenderProducer?) { renderer = renderObserver }
        override fun getStatus() = 1
        override fun isRendering() = true
        override fun isPreviewing() = true
    }

    /**
     * Runs after every test, failed or not, so no test leaves the service initialised.
     */
    @After
    fun tearDown() = service.destroy()

    /**
     * A null config leaves the directory empty; otherwise the config goes into a .ofeffect file,
     * the extension the stub engine searches a directory for.
     */
    private fun effectDir(name: String, config: String?) = File(context.filesDir, "effect/$name").apply {
        mkdirs()
        config?.let { File(this, "effect0.ofeffect").writeText(it) }
    }

    /**
     * Returns what the load callback gave; the main looper is idled so callbacks posted there run
     * first. Only for a loaded effect does it then set filter 0's Opacity to 0.8 and draw one
     * frame with textures 1 and 2.
     */
    private fun load(dir: File): EffectInfo? {
        var loaded: EffectInfo? = null
        val render = service.createEffectRender("beauty")!!
        render.createEffect(EffectFile(dir.path, 0, dir.name), object : OnEffectLoadCallback() {
            override fun onResult(t: EffectInfo?) { loaded = t }
        })
        shadowOf(Looper.getMainLooper()).idle()
        if (loaded != null) {
            render.setFilterParam(0, "Opacity", 0.8f)
            shadowOf(Looper.getMainLooper()).idle()
            val tex = EffectTexture(1, 0x0DE1, 0x1908, 720, 1280)
            renderer!!.onDraw(tex, tex.copy(textureId = 2))
        }
        return loaded
    }

    @Test
    fun aBeautyValueSetOnALoadedEffectIsDrawnByTheEngine() {
        service.init(EffectInitParam(context, camera))
        camera.startPreview()
        renderer!!.onInit()

        val info = load(effectDir("skin", """{"filters":[{"type":"beauty","params":[
            {"name":"Opacity","val":0.3,"min":0,"max":1}]}]}"""))

        assertNotNull(info)
        val param = info!!.filterList!![0].filterParams!![0]
        assertEquals(0.3f, param.delValue)
        assertEquals(0.8f, param.value)
        // The stub keys parameters as filterIndex:name, so 0:Opacity is what setFilterParam
        // stored, and the single onDraw in load makes the draw count 1. Here single fails unless
        // exactly one effect directory ends in skin.
        val effect = OrangeFilterEngine.effects.values.single { it.resDir.endsWith("skin") }
        assertEquals(0.8f, effect.params["0:Opacity"])
        assertEquals(1, effect.drawCount)
    }

    @Test
    fun anEffectLoadedAgainKeepsItsDeclaredDefault() {
        service.init(EffectInitParam(context, camera))
        camera.startPreview()
        renderer!!.onInit()
        val dir = effectDir("smooth", """{"filters":[{"type":"beauty","params":[
            {"name":"Opacity","val":0.3,"min":0,"max":1}]}]}""")
        load(dir)

        // The second load's info should show the first load's 0.8 as its value, while delValue
        // stays the declared 0.3.
        val param = load(dir)!!.filterList!![0].filterParams!![0]
        assertEquals(0.8f, param.value)
        assertEquals(0.3f, param.delValue)
    }

    @Test
    fun anEffectWithoutItsFilesOrBeforeTheGlContextIsNotLoaded() {
        service.init(EffectInitParam(context, camera))
        assertNull(load(effectDir("early", "{}")))

        camera.startPreview()
        renderer!!.onInit()
        // This directory is never created, and the stub's createEffect returns 0 for a resource
        // directory that does not exist.
        assertNull(load(File(context.filesDir, "effect/missing")))
    }

    @Test
    fun theGlThreadKeepsRunningWhenTheRenderStopsWhileItRunsTheHeldOps() {
        // ops posted before the GL context is up are held, and run on the GL thread once it starts
        val gl = GlHandler()
        val running = CountDownLatch(1)
        // The first op signals and then sleeps 300 ms, so the stop and the third post happen while
        // it still runs.
        gl.postOperation("first", Runnable { running.countDown(); Thread.sleep(300) })
        gl.postOperation("second", Runnable {})
        val thread = HandlerThread("gl").apply { start() }
        gl.start(Handler(thread.looper))
        assertTrue(running.await(5, TimeUnit.SECONDS))

        // meanwhile another thread stops the render and posts again
        gl.stop()
        gl.postOperation("third", Runnable {})
        val alive = CountDownLatch(1)
        // A post on the same looper that runs within five seconds shows that the thread still
        // serves messages after stop.
        Handler(thread.looper).post { alive.countDown() }
        assertTrue(alive.await(5, TimeUnit.SECONDS))
        thread.quitSafely()
    }
}
