/*
 * Wraps a fragment as a no-argument function that always returns it.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
