/*
 * A Lazy that is already initialized and always yields a null view model.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.lifecycle.ViewModel

internal class NullViewModelLazy : Lazy<ViewModel?> {
    override val value: ViewModel?
        get() = null

    override fun isInitialized(): Boolean {
        return true
    }
}
