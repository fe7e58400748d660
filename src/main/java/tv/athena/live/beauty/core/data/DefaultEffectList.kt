/*
 * A read-only empty list of effect groups used as a shared default: size is always 0, every get
 * throws, and it compares equal to any empty list.
 */
package tv.athena.live.beauty.core.data

import tv.athena.live.beauty.core.tempdata.EffectGroup

object DefaultEffectList : AbstractList<EffectGroup>() {
  override fun equals(other: Any?): Boolean {
    // Equal to itself and to any other empty list.
    return other is List<*> && other.isEmpty()
  }

  override val size: Int
    get() = 0

  override fun get(index: Int): EffectGroup {
    throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")
  }

  /**
   * The inherited versions scan zero elements, so contains is false and both index lookups return
   * -1.
   */
  override fun contains(element: EffectGroup): Boolean = super.contains(element)
  override fun indexOf(element: EffectGroup): Int = super.indexOf(element)
  override fun lastIndexOf(element: EffectGroup): Int = super.lastIndexOf(element)

  override fun toString(): String = "DefaultEffectList"
}
