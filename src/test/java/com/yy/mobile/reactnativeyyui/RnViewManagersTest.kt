package com.yy.mobile.reactnativeyyui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.yy.dorlania.MainActivity
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnativeyyui.gallery.NestedScrollableHost
import com.yy.mobile.reactnativeyyui.gallery.PagerViewViewManagerImpl
import com.yy.mobile.reactnativeyyui.identifyview.IdentifyView
import com.yy.mobile.reactnativeyyui.progressbar.PathProgressBar
import com.yy.mobile.rn.glide.view.ReactImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The view managers of the packages that the app's RN start registers, each looked up by the name JS uses, its view
 * created and one prop set as JS sets it (a JavaOnlyMap as the props diff), then the view's state that prop is for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RnViewManagersTest {

    private lateinit var activity: MainActivity
    private lateinit var ctx: ReactApplicationContext

    @Before
    fun startTheApp() {
        awaitAppStart()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ctx = ReactApplicationContext(activity)
        ctx.onHostResume(activity)
    }

    @Suppress("UNCHECKED_CAST")
    private fun manager(name: String) = YYReactInstanceManager.getReactPackages().firstNotNullOf {
        (it as? ViewManagerOnDemandReactPackage)?.createViewManager(ctx, name)
    } as ViewManager<View, *>

    /** `<name {...props} />`: the view as JS's first render creates it. */
    @Suppress("UNCHECKED_CAST")
    private fun <V : View> view(name: String, vararg props: Any?): V =
        manager(name).createView(7, ThemedReactContext(ctx, activity), ReactStylesDiffMap(JavaOnlyMap.of(*props)),
            null, JSResponderHandler()) as V

    private fun update(name: String, view: View, vararg props: Any?) =
        manager(name).updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun gradientTextPaintsItsTextWithTheColors() {
        val text = view<TextView>("RTNGradientTextView", "colors", JavaOnlyArray.of(Color.RED.toDouble(), Color.BLUE.toDouble()))
        assertTrue(text.paint.shader is LinearGradient)
    }

    @Test
    fun linearGradientFillsTheViewWithTheColors() {
        val gradient = view<View>("RTNLinearGradient", "colors", JavaOnlyArray.of(Color.BLUE.toDouble(), Color.BLUE.toDouble()))
        gradient.layout(0, 0, 4, 4)
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        gradient.draw(Canvas(bitmap))
        assertEquals(Color.BLUE, bitmap.getPixel(2, 2))
    }

    @Test
    fun nestedScrollableStopsItsListsLayout() {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val container = view<View>("NestedScrollableContainer").also { list.addView(it) }
        update("NestedScrollableContainer", container, "enableScroll", true)
        assertTrue(list.isLayoutSuppressed)
    }

    @Test
    fun pathProgressBarKeepsProgressWithinItsMaximum() {
        assertEquals(100, view<PathProgressBar>("RTNPathProgressBar", "progress", 150.0).getProcess())
    }

    @Test
    fun identifyViewHoldsItsId() {
        assertEquals("gift-panel", view<IdentifyView>("RTNIdentifyView", "identifyId", "gift-panel").identifyId)
    }

    @Test
    fun galleryStopsScrollingWhenScrollIsDisabled() {
        val gallery = view<NestedScrollableHost>("RTNGalleryView", "scrollEnabled", false)
        assertTrue(PagerViewViewManagerImpl.getRecyclerView(gallery).isLayoutSuppressed)
    }

    @Test
    fun bundleContainerHostsTheBundlesRnView() {
        val container = view<FrameLayout>("RTNBundleContainer", "bundleId", 98.0, "moduleName", "DorlaNiaRn")
        assertTrue(container.getChildAt(0) is YYReactNativeView)
    }

    @Test
    fun imageShowsItsSource() {
        val png = File(activity.cacheDir, "dot.png")
        png.outputStream().use { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = view<ReactImageView>("RCTImageView", "src", JavaOnlyArray.of(JavaOnlyMap.of("uri", png.toURI().toString())))
        image.layout(0, 0, 3, 2) // RN lays the view out; a local file is decoded at the view's size
        waitFor { image.drawable != null }
        assertEquals(3, image.drawable.intrinsicWidth)
    }
}
