/*
 * Drives the app's React Native view managers the way the JS renderer does: most tests find a
 * manager by its JS name among the registered packages, create a view from a props map, sometimes
 * update it, then check the Android view's drawing, layout, children, touches or events.
 * startTheApp must run first, since it brings the app up and builds the resumed activity and the
 * React context that every manager and ThemedReactContext here is made from. Drawing checks lay
 * views out by hand and paint them into small bitmaps. Asynchronous work such as image loads and
 * media preparation is pumped by idling the main looper until a condition holds or 15 seconds
 * pass.
 */
package com.yy.mobile.reactnativeyyui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.duowan.companion.webview.fragment.WebViewFragment
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.yy.dorlania.MainActivity
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.mediaplayer.MediaPlayerView
import com.yy.mobile.reactnative.RnNativeModulesTest
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.view.TouchReactRootView
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnativeyyui.gallery.NestedScrollableHost
import com.yy.mobile.reactnativeyyui.gallery.PagerViewViewManagerImpl
import com.yy.mobile.reactnativeyyui.identifyview.IdentifyView
import com.yy.mobile.reactnativeyyui.progressbar.PathProgressBar
import com.yy.mobile.rn.glide.rootdrawable.RootDrawable
import com.yy.mobile.rn.glide.view.ReactImageView
import com.yy.mobile.util.AllowPrivacyUtil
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * The view managers of the packages that the app's RN start registers, each looked up by the name JS uses, its view
 * created and one prop set as JS sets it (a JavaOnlyMap as the props diff), then the view's state that prop is for.
 * RN's maps are Java-only ones here (its native library can't load).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RnNativeModulesTest.JavaArguments::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RnViewManagersTest {

    /**
     * Built fresh before each test. It hosts the views that must be attached (web host, media
     * player) and is the Context for views the tests create themselves.
     */
    private lateinit var activity: MainActivity
    /**
     * Wraps the activity; createViewManager and every ThemedReactContext below take it.
     */
    private lateinit var ctx: ReactApplicationContext

    @Before
    fun startTheApp() {
        // The app's start comes first so the packages that getReactPackages returns exist before
        // manager() searches them.
        awaitAppStart()
        // setup() takes the activity through create, start and resume, so views attached to it
        // later see a visible host.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ctx = ReactApplicationContext(activity)
        // Marks the context resumed with this activity as its current one, as RN does when its
        // host activity resumes.
        ctx.onHostResume(activity)
    }

    /**
     * Asks each package that builds managers on demand for one by this name and returns the first
     * non-null answer; firstNotNullOf throws NoSuchElementException if no package knows the name.
     */
    @Suppress("UNCHECKED_CAST")
    private fun manager(name: String) = YYReactInstanceManager.getReactPackages().firstNotNullOf {
        (it as? ViewManagerOnDemandReactPackage)?.createViewManager(ctx, name)
    } as ViewManager<View, *>

    /** `<name {...props} />`: the view as JS's first render creates it. */
    @Suppress("UNCHECKED_CAST")
    private fun <V : View> view(name: String, vararg props: Any?): V =
        manager(name).createView(7, ThemedReactContext(ctx, activity), ReactStylesDiffMap(JavaOnlyMap.of(*props)),
            null, JSResponderHandler()) as V

    /**
     * Applies a later props diff to an existing view, as a JS re-render with changed props does;
     * only the keys in the map reach the manager.
     */
    private fun update(name: String, view: View, vararg props: Any?) =
        manager(name).updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))

    /**
     * Idles the main looper and sleeps 20 ms between checks, so work that background threads post
     * back to the main thread can run. After 15 seconds it returns silently, leaving the caller's
     * own assertion to fail.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun gradientTextPaintsItsTextWithTheColors() {
        // Colors go in as doubles, the form numbers take across RN's bridge; two of them must give
        // the text's paint a LinearGradient shader.
        val text = view<TextView>("RTNGradientTextView", "colors", JavaOnlyArray.of(Color.RED.toDouble(), Color.BLUE.toDouble()))
        assertTrue(text.paint.shader is LinearGradient)
    }

    @Test
    fun gradientTextRepaintsWhenItsColorsChange() {
        val text = view<TextView>("RTNGradientTextView", "colors", JavaOnlyArray.of(Color.RED.toDouble(), Color.BLUE.toDouble()))
        // Creation already invalidated the view, so only an invalidate caused by the update below
        // sets the flag again.
        shadowOf(text).clearWasInvalidated() // drawn with the first colors
        update("RTNGradientTextView", text, "colors", JavaOnlyArray.of(Color.GREEN.toDouble(), Color.BLUE.toDouble()))
        assertTrue(shadowOf(text).wasInvalidated())
    }

    /**
     * Passes as long as creating the view with one color throws nothing; there is no assertion.
     */
    @Test
    fun gradientTextTakesASingleColor() {
        view<TextView>("RTNGradientTextView", "colors", JavaOnlyArray.of(Color.RED.toDouble())) // no gradient, no exception
    }

    @Test
    fun linearGradientFillsTheViewWithTheColors() {
        // Both stops are the same blue, so every painted pixel is blue wherever the gradient runs;
        // the centre pixel (2, 2) of the 4×4 layout is checked.
        val gradient = view<View>("RTNLinearGradient", "colors", JavaOnlyArray.of(Color.BLUE.toDouble(), Color.BLUE.toDouble()))
        // Without a layout the view has zero size and draws nothing into the bitmap.
        gradient.layout(0, 0, 4, 4)
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        gradient.draw(Canvas(bitmap))
        assertEquals(Color.BLUE, bitmap.getPixel(2, 2))
    }

    @Test
    fun nestedScrollableStopsItsListsLayout() {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // The container is created first and then added under the list, so the list is already its
        // parent when enableScroll is set.
        val container = view<View>("NestedScrollableContainer").also { list.addView(it) }
        update("NestedScrollableContainer", container, "enableScroll", true)
        assertTrue(list.isLayoutSuppressed)
    }

    @Test
    fun pathProgressBarKeepsProgressWithinItsMaximum() {
        // A progress of 150 comes back from getProcess as 100: the value is held to a maximum of
        // 100.
        assertEquals(100, view<PathProgressBar>("RTNPathProgressBar", "progress", 150.0).getProcess())
    }

    @Test
    fun pathProgressBarPaintsColorsGivenWithoutLocations() {
        val bar = view<PathProgressBar>("RTNPathProgressBar", "progress", 100.0,
            "colors", JavaOnlyArray.of(Color.RED.toDouble(), Color.BLUE.toDouble())) // locations are optional
        // Measured and laid out at 100×100 so the ring has a size; (50, 5) is top-centre, five
        // pixels in from the edge.
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(50, 5)) > 0) // on the ring the full progress paints
    }

    @Test
    fun identifyViewHoldsItsId() {
        // The string prop is read straight back from the view's identifyId.
        assertEquals("gift-panel", view<IdentifyView>("RTNIdentifyView", "identifyId", "gift-panel").identifyId)
    }

    @Test
    fun galleryStopsScrollingWhenScrollIsDisabled() {
        // scrollEnabled false at creation suppresses the layout of the RecyclerView that
        // getRecyclerView finds inside the host.
        val gallery = view<NestedScrollableHost>("RTNGalleryView", "scrollEnabled", false)
        assertTrue(PagerViewViewManagerImpl.getRecyclerView(gallery).isLayoutSuppressed)
    }

    @Test
    fun galleryItemWidthShapesTheGalleryItIsSetOn() {
        val galleries = manager("RTNGalleryView") // RN keeps one manager for every gallery of the page
        // Both galleries come from the same manager instance, yet itemWidth is expected to shape
        // only the gallery it is set on.
        fun mount() = galleries.createView(7, ThemedReactContext(ctx, activity), ReactStylesDiffMap(JavaOnlyMap.of()),
            null, JSResponderHandler()) as NestedScrollableHost
        val first = mount()
        mount() // a second gallery further down the page
        // itemWidth is set on the first gallery only after the second one exists.
        galleries.updateProperties(first, ReactStylesDiffMap(JavaOnlyMap.of("itemWidth", 300.0)))
        (galleries as ViewGroupManager<NestedScrollableHost>).addView(first, View(activity), 0)
        // Width 1000 with a 300-wide item: centring leaves (1000 − 300) / 2 = 350 on each side,
        // giving left 350 and right 650.
        first.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        first.layout(0, 0, 1000, 500)
        // The inner RecyclerView's first child is the page made for the plain View added above.
        val page = PagerViewViewManagerImpl.getRecyclerView(first).getChildAt(0)
        assertEquals(350 to 650, page.left to page.right) // 300 wide, centred by the gallery's inset
    }

    @Test
    fun bundleContainerHostsTheBundlesRnView() {
        // The container is expected to create its YYReactNativeView as its first child as soon as
        // it is made with these props.
        val container = view<FrameLayout>("RTNBundleContainer", "bundleId", 98.0, "moduleName", "DorlaNiaRn")
        assertTrue(container.getChildAt(0) is YYReactNativeView)
    }

    @Test
    fun bundleContainerHandsItsBundleTheParameterKeysBesideAMixedList() {
        // parameter arrives as one JSON string, not as a map.
        val container = view<FrameLayout>("RTNBundleContainer", "bundleId", 98.0, "moduleName", "DorlaNiaRn",
            "parameter", """{"tags":["new",1],"room":"7"}""")
        // Both loadInfo and initializeProperties must be non-null once parameter is given; the !!
        // throws otherwise.
        val props = (container.getChildAt(0) as YYReactNativeView).loadInfo!!.initializeProperties!!
        assertEquals("7", props.getString("room"))
        assertFalse(props.containsKey("tags")) // a list of strings and numbers has no Bundle form
    }

    @Test
    fun webHostLoadsItsUrlInTheAppsWebFragment() {
        AllowPrivacyUtil.allowPrivacy() // the web module adds its routes, the web fragment's among them, on consent
        val url = "https://page.example/activity"
        val host = view<FrameLayout>("YYWebViewHost", "url", url)
        activity.setContentView(host) // once attached, the host puts the app's web fragment in itself
        // single() fails unless exactly one WebViewFragment was added to the activity's fragment
        // manager.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().single()
        // The fragment's root view sits directly inside the host, not elsewhere in the activity.
        assertEquals(host, fragment.requireView().parent)
        // The WebView's shadow records the URL last loaded, which must be the url prop unchanged.
        assertEquals(url, shadowOf(fragment.webview!!).lastLoadedUrl)
    }

    @Test
    fun imageBorderFollowsANewRadius() {
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity) // as RN's start does, for the dp props
        val image = view<ReactImageView>("RCTImageView", "borderWidth", 2.0, "borderColor", Color.RED.toDouble())
        image.layout(0, 0, 20, 20)
        val shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        image.draw(Canvas(shown))
        // With no radius yet, the red border reaches the very corner, so pixel (0, 0) is red.
        assertEquals(Color.RED, shown.getPixel(0, 0))
        update("RCTImageView", image, "borderRadius", 10.0) // after the first draw, at the same size
        // Erased so the second draw is judged alone; a corner left transparent means nothing was
        // painted there.
        shown.eraseColor(Color.TRANSPARENT)
        image.draw(Canvas(shown))
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0)) // the corner is round now
    }

    @Test
    fun imageShowsItsSource() {
        // A 3×2 PNG in the cache folder is the source, loaded through its file URI.
        val png = File(activity.cacheDir, "dot.png")
        png.outputStream().use { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // src is a list of sources, each a map holding a uri.
        val image = view<ReactImageView>("RCTImageView", "src", JavaOnlyArray.of(JavaOnlyMap.of("uri", png.toURI().toString())))
        image.layout(0, 0, 3, 2) // RN lays the view out; a local file is decoded at the view's size
        // The load finishes outside this call, so the looper is pumped until a drawable is set.
        waitFor { image.drawable != null }
        // An intrinsic width of 3 matches the file's width.
        assertEquals(3, image.drawable.intrinsicWidth)
    }

    @Test
    fun imageBlursAWideSource() {
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity) // as RN's start does, for the dp props
        val png = File(activity.cacheDir, "wide.png")
        // All white except one black pixel at (0, 0); the far pixel (2, 1) is pure white in the
        // source.
        val wide = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE); setPixel(0, 0, Color.BLACK) }
        png.outputStream().use { wide.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // fadeDuration 0 removes the fade-in, so the first draw after loading shows the final
        // image.
        val image = view<ReactImageView>("RCTImageView", "src", JavaOnlyArray.of(JavaOnlyMap.of("uri", png.toURI().toString())),
            "blurRadius", 2.0, "fadeDuration", 0.0)
        image.layout(0, 0, 3, 2)
        waitFor { image.drawable != null }
        val shown = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        image.draw(Canvas(shown))
        val far = shown.getPixel(2, 1)
        // Opaque with red below 255 at (2, 1) means the blur carried some of the black across; the
        // hex string is the failure message.
        assertTrue(Integer.toHexString(far), Color.alpha(far) == 255 && Color.red(far) < 255) // the black corner spreads to the far one
    }

    @Test
    fun imagePlaceholderRedrawsWhenItsInnerDrawableDoes() {
        // Built without a manager: a RootDrawable on a plain ImageView tests its invalidation
        // chain on its own.
        val placeholder = RootDrawable()
        val image = ImageView(activity).apply { setImageDrawable(placeholder) }
        placeholder.drawable = ColorDrawable(Color.RED) // as a loaded GIF is swapped in
        // Cleared after the swap, so only the inner drawable's own invalidateSelf can set the
        // flag, and only by passing up through the RootDrawable to the ImageView.
        shadowOf(image).clearWasInvalidated()
        placeholder.drawable!!.invalidateSelf() // as the GIF's next frame does
        assertTrue(shadowOf(image).wasInvalidated())
    }

    @Test
    fun marqueeScrollsItsContentAsFramesPass() {
        val marquee = view<ViewGroup>("BVMarqueeContainer", "autoPlay", false, "speed", 600.0) // px a second
        // One child, a FrameLayout wrapping a short TextView; its translationX is what the marquee
        // moves.
        marquee.addView(FrameLayout(activity).apply { addView(TextView(activity).apply { text = "news" }) })
        update("BVMarqueeContainer", marquee, "autoPlay", true) // only a change from off to on starts it
        ShadowChoreographer.setPaused(true) // frames every 15 ms of the looper's clock, not one per vsync request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The content moves left, so translationX is negative and its negation is the distance
        // travelled.
        val offset = -marquee.getChildAt(0).translationX
        assertTrue("offset $offset", offset in 200f..320f) // about 0.5 s at 600 px/s, less the first frame
    }

    @Test
    fun marqueeMountedPlayingScrolls() {
        // autoPlay true from creation, with no off-to-on update, must also start the scroll.
        val marquee = view<ViewGroup>("BVMarqueeContainer", "autoPlay", true, "speed", 600.0)
        marquee.addView(FrameLayout(activity).apply { addView(TextView(activity).apply { text = "news" }) })
        ShadowChoreographer.setPaused(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(-marquee.getChildAt(0).translationX > 0f)
    }

    @Test
    fun touchViewTakesTheTouchesOfItsAreaInTheRnRoot() {
        val root = TouchReactRootView(activity).apply { interceptEnable = true } // JS's YYUtils.setViewInterceptEvent(true)
        // The touch view is added straight into the root and given the top-left 50×50 of the
        // 100×100 root.
        val touch = view<View>("RTNTouchView").also { root.addView(it) }
        root.layout(0, 0, 100, 100)
        touch.layout(0, 0, 50, 50)
        // Each call obtains a new ACTION_DOWN at (at, at) and returns whether the root handled it.
        fun down(at: Float) = root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0))
        // (20, 20) falls inside the touch view, so the root claims the touch.
        assertTrue(down(20f))
        assertFalse(down(80f)) // beside it the touch falls through to the views behind the RN page
    }

    @Test
    fun mediaPlayerPreparesItsUriAndPlaysOnCommand() {
        val uri = "file://" + File(activity.cacheDir, "song.mp3").path
        // The file is never created; ShadowMediaPlayer is given media info for this URI instead, a
        // 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(3000, 0))
        val events = mutableMapOf<String, ReadableMap>() // what JS's onPrepare, onStart... receive
        // Records each event by name and keeps only the latest map for each name.
        val emitter = object : RCTEventEmitter {
            override fun receiveEvent(tag: Int, name: String, map: WritableMap?) { events[name] = map!! }
            override fun receiveTouches(name: String, touches: WritableArray, changed: WritableArray) = Unit
        }
        // A dynamic proxy implements EventDispatcher: dispatchEvent hands the event straight to
        // the emitter above, and every other method does nothing and returns null.
        val dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventDispatcher::class.java)) { _, m, a ->
            if (m.name == "dispatchEvent") (a[0] as Event<*>).dispatch(emitter); null
        } as EventDispatcher
        // Reports itself bridgeless and supplies the dispatcher above, so the events the view
        // sends through its context reach the emitter.
        val host = object : ReactApplicationContext(activity), EventDispatcherProvider { // RN's host of the view's events
            override fun isBridgeless() = true
            override fun getEventDispatcher() = dispatcher
        }
        // Created through the manager directly, not view(), because its ThemedReactContext must
        // wrap the host above rather than ctx.
        val player = manager("RTNMediaPlayer").createView(7, ThemedReactContext(host, activity),
            ReactStylesDiffMap(JavaOnlyMap.of("type", "audio", "uri", uri)), null, JSResponderHandler()) as MediaPlayerView
        activity.setContentView(player) // the player is made as the view is attached
        // Preparation completes through the looper, so it is pumped until topPrepareEvent arrives.
        waitFor { "topPrepareEvent" in events }
        // Code 0 and a duration of 3000, the duration registered with ShadowMediaPlayer above.
        assertEquals(listOf(0, 3000), events["topPrepareEvent"]!!.let { listOf(it.getInt("code"), it.getInt("duration")) })
        // play is sent as a command by name with an empty argument array.
        manager("RTNMediaPlayer").receiveCommand(player, "play", JavaOnlyArray())
        // After the command the view reports playing and a topStartEvent has been received.
        assertTrue(player.isPlaying() && "topStartEvent" in events)
    }
}
