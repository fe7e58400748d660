package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import androidx.fragment.app.Fragment

// Supplies the fragment that owns the view model.
class FragmentProvider(val fragment: Fragment) : () -> Fragment {
    /**
     * Returns the same fragment on every call; nothing is created here.
     */
    override fun invoke(): Fragment = fragment
}
