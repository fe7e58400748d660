package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import androidx.lifecycle.ViewModel

// Always-initialized lazy that holds no view model.
class NullViewModelLazy : Lazy<ViewModel?> {
    override val value: ViewModel? get() = null
    /**
     * Reported initialized so callers never treat the null as pending.
     */
    override fun isInitialized(): Boolean = true
}
