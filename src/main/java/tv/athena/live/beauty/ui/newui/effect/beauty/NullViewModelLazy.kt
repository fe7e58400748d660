/*
 * Lazy view model that always reports itself initialized and always yields null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.lifecycle.ViewModel

private class NullViewModelLazy() : Lazy<ViewModel?> {
    override val isInitialized: Boolean
        get() = true
    override val value: ViewModel?
        get() = null
}
