/*
 * Shared helpers: a test for whether an effect data type comes from the server source, a
 * landscape-orientation check, and a Fragment ViewModel delegate that can resolve to null.
 */
package tv.athena.live.beauty.component.common.utils

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.utils.LogWrapper

private const val FILE_NAME = "CommonExt.kt"

/**
 * True only when the source for dataType is EffectDataSource.SourceServer; any other result, null
 * included, gives false, and every call is logged.
 */
fun checkDataSourceServer(coreEffectDataApi: ICoreEffectDataApi, dataType: EffectDataType): Boolean {
    val value = coreEffectDataApi.getEffectDataSource(dataType) is EffectDataSource.SourceServer
    LogWrapper.info("Utils", "checkDataSourceServer dataType:$dataType, result:$value")
    return value
}

fun Context.isLandScape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * 可以为 null 的 ViewModel，如果 notNullRule 不通过则为 null
 */
@MainThread
inline fun <reified T : ViewModel> Fragment.createNullableViewModel(
    crossinline notNullRule: () -> Boolean,
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    crossinline createViewModel: () -> T
): Lazy<T?> {
    // The rule runs once, when the delegate is built, not when value is first read; if it fails,
    // the delegate reports itself initialized and always yields null.
    if (!notNullRule()) {
        LogWrapper.info(
            "CommonExt",
            "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel"
        )
        return object : Lazy<T?> {
            override val value: T?
                get() = null

            override fun isInitialized(): Boolean {
                return true
            }
        }
    }
    // Otherwise uses the AndroidX lazy ViewModel path with the store from ownerProducer, so the
    // ViewModel is built on first access and then reused from that store.
    return createViewModelLazy(T::class, { ownerProducer().viewModelStore }, factoryProducer = {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                // The factory ignores modelClass and returns whatever createViewModel builds, cast
                // unchecked to the requested type.
                return createViewModel() as VM
            }
        }
    })
}
