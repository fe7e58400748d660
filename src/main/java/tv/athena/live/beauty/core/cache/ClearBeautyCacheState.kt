/*
 * Two states of a cache clear: Idle when none runs, Cleaning while one does.
 */
package tv.athena.live.beauty.core.cache

sealed interface ClearBeautyCacheState {
  object Idle: ClearBeautyCacheState {
    override fun toString(): String {
      return "Idle"
    }
  }

  object Cleaning : ClearBeautyCacheState {
    override fun toString(): String {
      return "Cleaning"
    }
  }
}
