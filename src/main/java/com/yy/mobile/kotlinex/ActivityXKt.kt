package com.yy.mobile.kotlinex

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.core.app.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

val ComponentActivity.isAtLeastResumed
    get() = lifecycle.isAtLeastResumed()

val ComponentActivity.isAtLeastCreated
    get() = lifecycle.isAtLeastCreated()

val ComponentActivity.isAtLeastDestroyed
    get() = lifecycle.isAtLeastDestroyed()

val ComponentActivity.isAtLeastInitialized
    get() = lifecycle.isAtLeastInitialized()

val ComponentActivity.isAtLeastStarted
    get() = lifecycle.isAtLeastStarted()

/**
 * Forwards the state, timeout and callback to Lifecycle.tryAWaitState unchanged.
 */
@MainThread
suspend fun ComponentActivity.whenAtLeast(
    state: Lifecycle.State,
    timeout: Long = 100,
    beforeAWait: (() -> Unit)? = null
) = lifecycle.tryAWaitState(state, timeout, beforeAWait)

@Suppress("NOTHING_TO_INLINE")
@MainThread
inline fun <reified VIEW: View> Activity.lazyView(@IdRes resId: Int): Lazy<VIEW> =
    ViewLazy(resId, this)

/**
 * Returns a [Lazy] delegate to access Activity's ViewModel,
 * if [factoryProducer] is specified then [ViewModelProvider.Factory] returned by it will be used
 * to create [ViewModel] first time.
 *
 * ```
 * class MyActivity : AppCompatActivity() {
 *     val viewmodel: MyViewModel by viewModels()
 * }
 * ```
 */
@Suppress("NOTHING_TO_INLINE")
@MainThread
inline fun <reified VM : ViewModel> androidx.activity.ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // Without a producer, the activity's default factory is read only when the ViewModel is first
    // accessed.
    val factoryPromise = factoryProducer ?: {
        defaultViewModelProviderFactory
    }

    // viewModelStore is read lazily, so the delegate can be declared as a property before
    // onCreate. The instance is cached after the first get.
    return ViewModelLazy(VM::class, { viewModelStore }, factoryPromise)
}

/**
 * Returns a [Lazy] delegate to access Activity's ViewModel,
 * if [factoryProducer] is specified then [ViewModelProvider.Factory] returned by it will be used
 * to create [ViewModel] first time.
 */
@Suppress("NOTHING_TO_INLINE")
@MainThread
inline fun <reified VM : ViewModel> FragmentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // Same as the androidx.activity overload. FragmentActivity is its subclass, so this more
    // specific overload is picked for fragment activities.
    val factoryPromise = factoryProducer ?: {
        defaultViewModelProviderFactory
    }

    return ViewModelLazy(VM::class, { viewModelStore }, factoryPromise)
}
