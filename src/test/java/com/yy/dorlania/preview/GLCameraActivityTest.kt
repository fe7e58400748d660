package com.yy.dorlania.preview

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cydaria.stub.OrangeFilterEngine
import com.duowan.companion.webview.method.ui.GotoMethods
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.R
import com.yy.dorlania.beauty.IBeautyManager
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.prepareCameraScreen
import tv.athena.live.beauty.startCameraPreview
import tv.athena.live.beauty.filterGroup
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment

/**
 * The beauty camera screen as the app opens it (dorlania://Beauty/Preview through the app's route table, the user
 * signed in, the camera allowed, a developer build's host setting pointing the beauty SDK at the catalogue server on
 * 127.0.0.1): the screen starts the beauty service with its beauty component and opens the front camera, whose
 * preview starts the engine's render; its beauty button opens the beauty panel dialog, whose page shows the panel's
 * tabs; the filter tab lists the catalogue's filter, with no "retry?" dialog; a tap on it has the engine draw it; the
 * mirror toggles reach the engine with the camera's next frame.
 */
@RunWith(RobolectricTestRunner::class)
class GLCameraActivityTest {

    /** The effect catalogue's file host: one filter effect with an Intensity parameter. */
    private val files = filterPackageServer()

    /**
     * The effect-catalogue server, as the beauty SDK asks it: the catalogue of all types and the filter list hold
     * filter 71 in the common filter group, the face-shaping list is empty; any other path is unknown.
     */
    private val catalogue = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val groups = when (exchange.requestURI.path) {
                "/ovo/multiType", "/ovo/filter/common" -> filterGroup("http://127.0.0.1:${files.address.port}/71.zip")
                "/ovo/flat/common" -> "[]"
                else -> null
            }
            val body = """{"code":0,"msg":"ok","data":$groups}""".toByteArray()
            exchange.sendResponseHeaders(if (groups == null) 404 else 200, if (groups == null) -1 else body.size.toLong())
            if (groups != null) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        start()
    }

    @After
    fun tearDown() {
        files.stop(0)
        catalogue.stop(0)
    }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun find(view: View?, match: (View) -> Boolean): View? = when {
        view == null -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aFilterTappedInTheBeautyPanelIsDrawnByTheEngine() {
        val app = RuntimeEnvironment.getApplication()
        prepareCameraScreen(catalogue)

        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GotoMethods().invoke("""{"uri":"dorlania://Beauty/Preview"}""", home, null, null)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(GLCameraActivity::class.java.name, opened.component!!.className)

        val screen = Robolectric.buildActivity(GLCameraActivity::class.java, opened).setup()
        val page = screen.get()
        val camera = startCameraPreview(page)
        assertNotNull(camera.camera)
        assertTrue(camera.isFrontCamera())
        val beauty = Axis.getService(IBeautyManager::class.java)!!.liveBeautyService!!
        assertNotNull(beauty.getBeautyComponentApi(IBeautyComponentApi::class.java))

        page.findViewById<View>(R.id.beauty_iv).performClick()
        fun panel() = allFragments(page).filterIsInstance<BeautyEffectViewPageDialogFragment>().firstOrNull()
        awaitMain(1000) { panel()?.isResumed == true && texts(panel()?.view).contains(page.getString(R.string.beauty_tab_filter)) }
        val tabs = texts(panel()!!.view)
        assertTrue(tabs.toString(), tabs.containsAll(listOf(page.getString(R.string.beauty_tab_styleup), page.getString(R.string.beauty_tab_filter))))

        // the filter tab lists the catalogue's filter
        tap(find(panel()!!.view) { it is TextView && it.text == page.getString(R.string.beauty_tab_filter) }!!)
        fun filters() = allFragments(page).filterIsInstance<FilterEffectFragment>().firstOrNull()?.view
        awaitMain(1000) { find(filters()) { it is TextView && it.text == "Pink" } != null }

        // tapping it draws it: the engine holds the downloaded filter
        val pink = find(filters()) { it is TextView && it.text == "Pink" }!!
        generateSequence(pink) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        fun drawn() = OrangeFilterEngine.effects.values.filter { it.resDir.startsWith("${app.filesDir}/Effect/Filter/71/") }
        awaitMain(1000) { drawn().isNotEmpty() }
        assertEquals(1, drawn().size)
        // the catalogue was ready: the SDK asked no "retry?"
        assertTrue(allFragments(page).none { texts(it.view).contains(page.getString(R.string.beauty_data_reload_title)) })

        // the mirror toggles: the other's view with the WeChat mirror off has the engine mirror the camera's frames
        page.findViewById<View>(R.id.tv_mirror_other).performClick()
        page.findViewById<View>(R.id.tv_mirror_wechat).performClick()
        fun mirrored() = OrangeFilterEngine.configs.values.any { it[15] == true }
        awaitMain(1000) { shadowOf(camera.camera).invokePreviewCallback(ByteArray(16)); mirrored() }
        assertTrue(mirrored())
        screen.pause().stop().destroy()
    }
}
