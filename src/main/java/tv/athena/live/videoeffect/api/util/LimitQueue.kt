/*
 * Keeps elements in a backing LinkedList and forwards nearly every Queue call to it unchanged.
 * Only offer enforces maxSize: when the queue is full it polls the head before appending, so the
 * newest elements survive. add and addAll append with no limit check.
 */
package tv.athena.live.videoeffect.api.util

import java.util.LinkedList
import java.util.Queue

/**
 * 实现对最大长度的限制，当队列长度接近时，会丢弃首部元素
 */
class LimitQueue<E>(private val maxSize: Int) : Queue<E> {

    private val queue:LinkedList<E> = LinkedList()

    override val size: Int
        get() = queue.size

    override fun add(element: E) = queue.add(element)

    override fun addAll(elements: Collection<E>) = queue.addAll(elements)

    override fun clear() {
        queue.clear()
    }

    override fun isEmpty() = queue.size == 0

    override fun iterator() = queue.iterator()

    override fun remove() = queue.remove()

    override fun remove(element: E) = queue.remove(element)

    override fun contains(element: E) = queue.contains(element)

    override fun containsAll(elements: Collection<E>) = queue.containsAll(elements)

    override fun element() = queue.element()

    /**
     * With maxSize 3 holding [a, b, c], offer(d) polls a and leaves [b, c, d]. A maxSize of 0 or
     * less still keeps one element, because the head is polled and then the new one is added.
     */
    override fun offer(e: E): Boolean {
        if(queue.size >= maxSize){
            queue.poll()
        }
        return queue.offer(e)
    }

    override fun peek() = queue.peek()

    override fun poll() = queue.poll()

    /**
     * Turning the argument into a set makes each membership check a hash lookup instead of a scan
     * of the collection.
     */
    override fun removeAll(elements: Collection<E>) = queue.removeAll(elements.toSet())

    override fun retainAll(elements: Collection<E>) = queue.retainAll(elements.toSet())

    fun toArray(): Array<Any?> = queue.toTypedArray()

    fun <T : Any?> toArray(a: Array<out T>) = queue.toArray(a)

    /**
     * Returns the backing list itself, so writes through it skip the maxSize check in offer.
     */
    fun getQueue(): Queue<E> = queue

    fun getMaxSize(): Int = maxSize

}
