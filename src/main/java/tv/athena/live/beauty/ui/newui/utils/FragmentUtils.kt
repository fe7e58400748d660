package tv.athena.live.beauty.ui.newui.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

/**
 * Jobs end at onDestroyView, not at fragment destruction; access throws while no view exists.
 */
val Fragment.viewLifecycleScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

/** The same scope, for the callers that ask for it by a call. */
fun Fragment.viewLifecycleScope(): LifecycleCoroutineScope = viewLifecycleScope
