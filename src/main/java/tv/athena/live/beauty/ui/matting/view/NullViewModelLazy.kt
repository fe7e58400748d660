/*
 * A Lazy that reports itself already initialized and always yields a null view model.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.lifecycle.ViewModel

internal class NullViewModelLazy : Lazy<ViewModel?> {
    override val value: ViewModel?
        get() = null

    override fun isInitialized(): Boolean = true
}
