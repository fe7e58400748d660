/*
 * A function object that calls the owner producer on each invocation and returns that owner's
 * ViewModelStore, so the owner is resolved late rather than captured.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
