/*
 * A function object that returns the same fragment it was constructed with on every call.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
