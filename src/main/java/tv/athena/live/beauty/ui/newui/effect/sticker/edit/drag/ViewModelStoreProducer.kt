/*
 * A function object that returns the ViewModelStore of the owner its lambda gives, asking for the
 * owner again on every call.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
