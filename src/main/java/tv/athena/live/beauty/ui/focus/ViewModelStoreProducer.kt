/*
 * Returns the view model store of whatever owner the producer gives, calling the producer on each
 * invoke.
 */
package tv.athena.live.beauty.ui.focus

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
        private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
