/*
 * Small Kotlin extensions used across the app: string-to-number parsing that falls back to 0,
 * LiveData observation, chainable View visibility setters, nullable-Boolean helpers that the
 * conditional visibility setters are built on, list builders that insert separators or wrappers,
 * and dp/sp/px conversion. Every conversion reads displayMetrics on each call, so it uses the app
 * context's resources once they are available and the system resources before that.
 */
package com.yy.mobile.util

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.utils.StringUtils
import tv.athena.klog.api.KLog

@SyntaxExtend
fun String?.safeParseInt(): Int {
    return try {
        // Null or empty input yields 0 without calling the parser. Any Throwable from parsing is
        // logged and also yields 0, so callers cannot tell a real 0 from bad input.
        if (this.isNullOrEmpty()) 0 else StringUtils.parseInt(this)
    } catch (error: Throwable) {
        MLog.logErrorWithThrowable("SyntaxExtend", "safeParseInt $this", error)
        0
    }
}

@SyntaxExtend
fun String?.safeParseLong(): Long {
    return try {
        // Same fallback as safeParseInt: null, empty or unparsable input all give 0L.
        if (this.isNullOrEmpty()) 0 else StringUtils.parseLong(this)
    } catch (error: Throwable) {
        MLog.logErrorWithThrowable("SyntaxExtend", "safeParseLong $this", error)
        0
    }
}

@SyntaxExtend
@MainThread
fun <T> LiveData<T>.observeChange(owner: LifecycleOwner, onChange: (T) -> Unit): Observer<T> {
    val observer = Observer<T> { t ->
        onChange(t)
    }
    observe(owner, observer)
    // The observer is returned so the caller can remove it before the owner's lifecycle ends.
    return observer
}

@SyntaxExtend
fun <T : View> T.visible(): T {
    this.visibility = View.VISIBLE
    return this
}

@SyntaxExtend
fun <T : View> T.gone(): T {
    this.visibility = View.GONE
    return this
}

@SyntaxExtend
fun <T : View> T.invisible(): T {
    this.visibility = View.INVISIBLE
    return this
}

@SyntaxExtend
fun <T : View> T.visibleIf(visible: Boolean?): T {
    // A null or false flag skips the block, so the elvis falls through to gone(). visible()
    // returns the view and never null, so a true flag never reaches the fallback.
    return visible.invokeIfTrue {
        this.visible()
    } ?: this.gone()
}

@SyntaxExtend
fun <T : View> T.goneIf(gone: Boolean?): T {
    return gone.invokeIfTrue {
        this.gone()
    } ?: this.visible()
}

@SyntaxExtend
fun <T : View> T.invisibleIf(invisible: Boolean?): T {
    return invisible.invokeIfTrue {
        this.invisible()
    } ?: this.visible()
}

@SyntaxExtend
fun <T> Boolean?.valueIfTrue(value: T): T? {
    return if (this == true) value else null
}

@SyntaxExtend
fun <T> Boolean?.invokeIfTrue(block: () -> T?): T? {
    return if (this == true) block() else null
}

/**
 * Runs [block]; exceptions of type [ignore] are handed to [afterCatch], any other exception is
 * rethrown when [ignore] is given.
 */
@SyntaxExtend
fun <T> tryCatch(
    afterCatch: (Exception) -> T? = {
        KLog.e("UnHandleException", it.message, it)
        null
    },
    ignore: Class<out Exception>? = null,
    block: () -> T?): T? {
    return try {
        block()
    } catch (e: Exception) {
        // With ignore unset, every Exception goes to afterCatch. With it set, a non-matching
        // exception is rethrown here before afterCatch runs. Errors and other non-Exception
        // throwables are never caught.
        ignore?.apply {
            (!ignore.isInstance(e)).invokeIfTrue {
                throw e
            }
        }
        afterCatch(e)
    }
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Only a Collection reports its exact size; any other Iterable gets defaultSize, which callers
 * here use as an initial ArrayList capacity.
 */
fun <T> Iterable<T>.sizeOrDefault(defaultSize: Int): Int {
    return when (this) {
        is Collection<T> -> size
        else -> defaultSize
    }
}

@SyntaxExtend
fun <T> Iterable<T>.intersperse(
    first: (() -> T?)? = null,
    last: (() -> T?)? = null,
    element: () -> T): List<T> {
    val list: MutableList<T> = ArrayList(this.sizeOrDefault(10))
    first?.invoke()?.let { list.add(it) }
    // Separators go only between items. For [a, b, c], with first giving F, element giving x and
    // last giving null, the result is [F, a, x, b, x, c]. An empty receiver yields just the first
    // and last values.
    this.forEachIndexed { index, obj ->
        if (index != 0) {
            list.add(element())
        }
        list.add(obj)
    }
    last?.invoke()?.let { list.add(it) }
    return list
}

private fun <T> addWrapped(
    insertBefore: (Int, T) -> T?,
    insertAfter: (Int, T) -> T?,
    collection: MutableCollection<T>,
    index: Int,
    next: T
) {
    // Each item expands to before, item, after in that order, and a null from either callback adds
    // nothing.
    insertBefore.invoke(index, next)?.let { collection.add(it) }
    collection.add(next)
    insertAfter.invoke(index, next)?.let { collection.add(it) }
}

@SyntaxExtend
fun <T> Iterable<T>.wrapEach(insertBefore: (Int, T) -> T?,
                             insertAfter: (Int, T) -> T?): List<T> {
    val list: MutableList<T> = ArrayList(this.sizeOrDefault(10))
    // For [a, b], with insertBefore returning "<" only at index 0 and insertAfter always returning
    // null, the result is [<, a, b].
    this.forEachIndexed { index, e ->
        addWrapped(insertBefore, insertAfter, list, index, e)
    }
    return list
}

/****** 辅助工具 *******/
val displayMetrics: DisplayMetrics
    get() {
        // Falls back to Resources.getSystem() when BasicConfig has no instance or no app context
        // yet.
        val resource = BasicConfig.getInstance()?.getAppContext()?.resources ?: Resources.getSystem()
        return resource.displayMetrics
    }

/**
 * The Hint functions return Unit and do nothing; only their paired conversion functions compute
 * values.
 */
@SyntaxExtend
fun Number.dpToPxIntHint() = Unit

fun Number.dpToPxInt(): Int {
    // toInt truncates, so 3 dp at density 1.5 is 4.5 px and becomes 4.
    return (dpToPx()).toInt()
}

@SyntaxExtend
fun Number.dpHint() = Unit

fun Number.dpToPx(): Float {
    return this.toFloat() * displayMetrics.density
}

@SyntaxExtend
fun Number.pxToDpHint() = Unit

fun Number.pxToDp(): Float {
    return this.toFloat() / displayMetrics.density
}

@SyntaxExtend
fun Number.spToPxHint() = Unit
fun Number.spToPx(): Float {
    // scaledDensity also applies the user's font scale, unlike density.
    return this.toFloat() * displayMetrics.scaledDensity
}

@SyntaxExtend
fun Number.pxToSpHint() = Unit
fun Number.pxToSp(): Float {
    return this.toFloat() / displayMetrics.scaledDensity
}

inline fun <K, V> LruCache<K, V>.getOrPut(key: K, defaultValue: () -> V): V {
    // LruCache never stores null, so null here means a miss; the factory then runs and its result
    // is cached. Because get and put are separate calls, concurrent misses may each run the
    // factory.
    var value = get(key)
    if (value == null) {
        value = defaultValue()
        put(key, value)
    }
    return value
}
