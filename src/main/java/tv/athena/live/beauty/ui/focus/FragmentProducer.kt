/*
 * Function object that always returns the fragment it was given.
 */
package tv.athena.live.beauty.ui.focus

import androidx.fragment.app.Fragment

class FragmentProducer(
        private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
