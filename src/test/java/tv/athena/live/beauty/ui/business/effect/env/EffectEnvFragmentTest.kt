package tv.athena.live.beauty.ui.business.effect.env

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cydaria.stub.OrangeFilterEngine
import com.yy.dorlania.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.drawCameraFrame
import tv.athena.live.beauty.startBeautyService
import tv.athena.live.beauty.testBeautyConfig

/**
 * The SDK's state page (a developer's page that no screen opens): over a session with the gesture and
 * negative-feedback components it shows the user's config with the gesture component's last choices, and the
 * negative-feedback component's live findings as the camera frames come.
 */
@RunWith(RobolectricTestRunner::class)
class EffectEnvFragmentTest {

    @After
    fun tearDown() {
        OrangeFilterEngine.scene = OrangeFilterEngine.Scene()
    }

    @Test
    fun theStatePageShowsTheRunningComponents() {
        val config = testBeautyConfig(http = catalogueHttp("[]"), localUserConfig = true)
        config.components!!.addAll(listOf(IGestureComponentApi::class.java, INegativeComponentApi::class.java))
        val service = startBeautyService(config)
        // the page is built over the session's component context
        val context = service.javaClass.getDeclaredField("componentContext").apply { isAccessible = true }
            .get(service) as BeautyComponentContext
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        EffectEnvFragment(context).show(activity.supportFragmentManager, "env")
        fun page() = allFragments(activity).filterIsInstance<EffectEnvFragment>().singleOrNull()?.view
        fun text(id: Int) = page()?.findViewById<TextView>(id)?.text?.toString().orEmpty()

        awaitMain(300) { text(R.id.effect_env_beauty_info).contains("上一次使用手势") }
        assertTrue(text(R.id.effect_env_beauty_info).contains("当前uid"))
        assertTrue("the gesture component's section", text(R.id.effect_env_beauty_info).contains("上一次使用手势"))

        OrangeFilterEngine.scene = OrangeFilterEngine.Scene().apply { blur = 0 }
        awaitMain(300) {
            Thread.sleep(20) // the identifier reads a frame at most every half second
            drawCameraFrame()
            text(R.id.effect_env_negative_info).contains("镜头污渍: true")
        }
        assertTrue("the negative component's findings", text(R.id.effect_env_negative_info).contains("镜头污渍: true"))
        service.destroy()
    }
}
