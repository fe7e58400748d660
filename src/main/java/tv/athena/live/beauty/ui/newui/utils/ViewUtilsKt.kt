/*
 * Top-level extension and helper functions for views, dialogs, drawables, unit conversion, the
 * soft keyboard and view animations. Most of them take resources, display metrics, the input
 * method manager and application info from getCommonService().getSafeContextWrapper() instead of a
 * passed Context. The dialog helpers edit the window's layout attributes in place and then assign
 * them back so the window applies the change. The animation helpers attach one listener that
 * clears itself on end or cancel and then either runs a callback or resumes a suspended coroutine.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.bridge.getCommonService
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.SafeContextWrapper
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.ceil

/**
 * Returns false when the wrapper gives no resources, because the null chain is then compared with
 * ORIENTATION_PORTRAIT.
 */
fun isPortrait(): Boolean = getCommonService().getSafeContextWrapper().getResources()?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

fun <T : View> T.setViewVisible() {
    this.visibility = View.VISIBLE
}

fun <T : View> T.setViewInvisible() {
    this.visibility = View.INVISIBLE
}

fun <T : View> T.setViewGone() {
    this.visibility = View.GONE
}

fun <T : View> T.isViewVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 * Measures the ink bounds of the glyphs with the view's own paint, so the result can differ from
 * the advance width, for example when the text has leading or trailing spaces.
 */
fun TextView.measureTextBoundsWidth(text: String): Int {
    val bounds = Rect()
    this.paint.getTextBounds(text, 0, text.length, bounds)
    return bounds.width()
}

/**
 * Each character width is rounded up before summing, so the total is never below the exact width;
 * for example, widths 3.2 and 4.1 give 4 + 5 = 9 rather than 7.3. Empty text returns 0 without
 * using the paint.
 */
fun TextView.measureTextAdvance(text: String): Int {
    return if (text.isNotEmpty()) {
        val widths = FloatArray(text.length)
        this.paint.getTextWidths(text, widths)
        var advance = 0.0
        var i = 0
        while (i < text.length) {
            advance += ceil(widths[i].toDouble())
            i++
        }
        advance.toInt()
    } else {
        0
    }
}

fun View.getViewScreenY(): Int {
    val array = IntArray(2)
    this.getLocationOnScreen(array)

    // getLocationOnScreen fills index 0 with x and index 1 with y.
    return array[1]
}

fun Dialog.setCenteredDialogLayout(): Dialog {
    window?.run {
        setBackgroundDrawableResource(android.R.color.transparent)
        setGravity(Gravity.CENTER)
        attributes?.run {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Assigning attributes back to the window applies the width and height that were changed
        // in place above.
        attributes = attributes
    }

    setCanceledOnTouchOutside(true)
    setCancelable(true)

    return this
}

/**
 * The dialog fills the whole window with a 60% dim behind it, may draw into short-edge display
 * cutouts, and lies under a transparent status bar; the attributes are reassigned before the
 * status bar is changed.
 */
fun makeDialogFullscreen(dialog: Dialog): Dialog {

    dialog.run {
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes?.run {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        window?.attributes?.run {
            dimAmount = 0.6f
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window?.attributes = window?.attributes
        window?.setTransparentStatusBar(0)
    }

    return dialog
}

fun ViewGroup.MarginLayoutParams.setMarginStartCompat(value: Int) {
    marginStart = value
}

fun ViewGroup.MarginLayoutParams.getMarginEndCompat() = marginEnd

fun ViewGroup.MarginLayoutParams.setMarginEndCompat(value: Int) {
    marginEnd = value
}

fun ViewGroup.MarginLayoutParams.getMarginStartCompat() = marginStart

fun View.getPaddingStartCompat() = paddingStart

fun View.getPaddingEndCompat() = paddingEnd

val View.paddingStartCompat: Int @JvmName("paddingStartCompatValue") get() = getPaddingStartCompat()

val View.paddingEndCompat: Int @JvmName("paddingEndCompatValue") get() = getPaddingEndCompat()

/**
 * Both colours are black and differ only in alpha, so the overlay is darker while on live.
 */
fun ResourceAdapter.getBackgroundMaskColor(isOnLive: Boolean) =
    if (isOnLive)
        Color.parseColor("#D8000000")
    else
        Color.parseColor("#99000000")

fun View.setRoundedBackground(color: Int, radius: Float) {
    val drawable = createRoundedDrawable(color, radius)
    background = drawable
}

fun View.setCornerBackground(color: Int) {
    val drawable = GradientDrawable().apply {
        setColor(color)
        // The 8dp radius is converted with the current density; at density 2.0 it becomes 16px.
        cornerRadius = 8.dpToPx().toFloat()
    }
    background = drawable
}

/**
 * setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
 * In RTL the top-left and bottom-left corners are rounded; otherwise the top-left and top-right
 * corners are.
 */
fun createRoundedDrawable(color: Int, radius: Float): Drawable {
    return GradientDrawable().apply {
        setColor(color)
        val corners = when {
            getCommonService().isRtlLayout() -> floatArrayOf(
                radius, radius,
                0f, 0f,
                0f, 0f,
                radius, radius
            )

            else -> floatArrayOf(
                radius, radius,
                radius, radius,
                0f, 0f,
                0f, 0f
            )
        }
        setCornerRadii(corners)
    }
}

private fun Window.setTransparentStatusBar(
    statusBarColor: Int
) {
    // The translucent flag is cleared and bar-background drawing is enabled so that the
    // statusBarColor set below takes effect.
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    var systemUiVisibilityFlags = decorView.systemUiVisibility
    // The existing system UI flags are kept and the stable and fullscreen layout flags are added,
    // so content lays out under the status bar.
    systemUiVisibilityFlags = systemUiVisibilityFlags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    decorView.systemUiVisibility = systemUiVisibilityFlags
    this.statusBarColor = statusBarColor
}

//文本数据转换 Rgb
fun String.safeParseColor(): Int {
    // A malformed string such as "red1" yields Color.TRANSPARENT instead of throwing.
    return try {
        Color.parseColor(this)
    } catch (e: Throwable) {
        Color.TRANSPARENT
    }
}

/**
 * The 0.5 is added for rounding, but the result stays a Float; for example, 14f at scaledDensity 2
 * gives 28.5f.
 */
fun Float.spToPx() = this * getDisplayMetrics().scaledDensity + 0.5f

/**
 * The product is truncated toward zero; for example, 3dp at density 1.5 gives 4.5, which becomes
 * 4.
 */
fun Int.dpToPx() = (this.toFloat() * getDisplayMetrics().density).toInt()

fun Float.floatDpToPx() = (this * getDisplayMetrics().density).toInt()

fun getDisplayMetrics(): DisplayMetrics {
    val resources = getCommonService().getSafeContextWrapper().getResources()
    // Without resources, a new DisplayMetrics with its values unset is returned instead of null.
    return resources?.displayMetrics ?: DisplayMetrics()
}

private fun getSafeContextWrapper(): SafeContextWrapper {
    return getCommonService().getSafeContextWrapper()
}

fun Fragment.toggleSoftInputForFragment() {
    // Does nothing while the fragment has no context, such as when it is detached.
    context?.let {
        val manager = ContextCompat.getSystemService(it, InputMethodManager::class.java)
        manager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }
}

fun View.hideSoftInput() {
    getInputMethodManager().hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.focusAndShowKeyboard() {
    isFocusable = true
    // The view takes focus first so that the keyboard request below applies to the focused view.
    requestFocus()
    getInputMethodManager().showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

private fun getInputMethodManager(): InputMethodManager {
    return getCommonService().getSafeContextWrapper().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

// True only when the app declares RTL support and the current locale is right-to-left.
fun isRtlEnabled(): Boolean {
    val flagRtlEnabled =
        getCommonService().getSafeContextWrapper().getApplicationInfo().flags and android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL == android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL
    val localeRtl =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    return flagRtlEnabled && localeRtl
}


fun ViewGroup.inflateLayout(layoutResId: Int): View {
    // Passing false for attachToRoot means the parent only supplies the layout params; the caller
    // must add the returned view itself.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}

inline fun ViewPropertyAnimator.onAnimationFinished(crossinline block: () -> Unit): ViewPropertyAnimator {
    // This replaces any listener already on the animator, and the animation is not started here.
    // The block runs on end and also on cancel.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            LogWrapper.info("ViewAnimation", "end: $animation")
            // Clearing the listener before running the block stops it from reacting to later
            // animations on the same animator.
            setListener(null)
            block.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {
            LogWrapper.info("ViewAnimation", "cancel: $animation")
            setListener(null)
            block.invoke()
        }

        override fun onAnimationStart(animation: Animator) {}
    })

    return this
}

/**
 * Returns Unit after removal, or null when the parent is not a ViewGroup, including when there is
 * no parent.
 */
fun View.removeFromParent(): Unit? {
    val parent = this.parent
    return if (parent is ViewGroup) {
        parent.removeView(this)
    } else {
        null
    }
}

// Starts the animation and suspends until it ends or is cancelled.
suspend fun ViewPropertyAnimator.awaitAnimation() {
    suspendCancellableCoroutine<Unit> {
        val holder = ContinuationHolder(it)
        // The listener is registered before start() so that no end or cancel event is missed; both
        // events resume the coroutine.
        setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                LogWrapper.info("ViewAnimation", "end: $animation")
                setListener(null)
                holder.continuation?.resume(Unit)
            }

            override fun onAnimationCancel(animation: Animator) {
                LogWrapper.info("ViewAnimation", "cancel: $animation")
                setListener(null)
                holder.continuation?.resume(Unit)
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        start()
    }
}

fun ViewGroup.logChildViews(tag: String, msg: String) {
    val childCount = childCount
    // Only direct children are logged, each with its index; nested descendants are not visited.
    for (index in 0 until childCount) {
        val childView = getChildAt(index)
        LogWrapper.info(tag, "$msg - $index - $childView")
    }
}
