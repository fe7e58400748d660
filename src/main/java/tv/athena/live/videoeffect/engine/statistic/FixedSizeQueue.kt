/*
 * A bounded FIFO that drops its oldest element when full, so a push always keeps the newest items.
 */
package tv.athena.live.videoeffect.engine.statistic

import java.util.concurrent.ArrayBlockingQueue

class FixedSizeQueue<T>(maxSize: Int) {

    private val queue = ArrayBlockingQueue<T>(maxSize)

    fun clear() {
        queue.clear()
    }

    fun push(item: T) {
        if (queue.remainingCapacity() == 0) {
            queue.poll()
        }
        queue.offer(item)
    }

    fun snapshot(): List<T> {
        return queue.toList()
    }

    fun size(): Int {
        return queue.size
    }
}
