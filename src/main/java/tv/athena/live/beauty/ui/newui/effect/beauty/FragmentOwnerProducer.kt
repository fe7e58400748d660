/*
 * Function object that always returns the same fragment it was given.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
