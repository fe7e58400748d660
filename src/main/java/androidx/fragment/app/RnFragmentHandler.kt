package androidx.fragment.app

import android.os.Parcelable

object RnFragmentHandler {
    // Removes the saved ScreenStackFragment from the state so it is not restored
    fun handle(state: Parcelable) {
        state as FragmentManagerState
        val iterator = state.mActive.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.mClassName == "com.swmansion.rnscreens.ScreenStackFragment") {
                // Only the first match is removed, and breaking right away keeps the iterator from
                // advancing over the changed list.
                state.mActive.remove(next)
                state.mAdded.remove(next.mWho)
                break
            }
        }
    }
}
