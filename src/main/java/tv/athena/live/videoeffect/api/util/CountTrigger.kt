/*
 * Returns true on the first call, because the counter starts at threshold, and then on every
 * threshold-th call; with threshold 3, the calls give true, false, false, true.
 */
package tv.athena.live.videoeffect.api.util

import tv.athena.live.videoeffect.api.callback.ITrigger

/**
 * The trigger is triggered once every threshold time
 *
 */
internal class CountTrigger(private val threshold: Int) : ITrigger {

    private var counter = threshold

    override fun isTrigger(): Boolean {
        ++counter
        if(counter >= threshold){
            counter = 0
            return true
        }
        return false
    }
}
