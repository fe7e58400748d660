/*
 * Models beauty-data readiness as a sealed hierarchy, so a when over it can be exhaustive. The
 * states are Preparing, OfflineMode with its allowLive flag, or a final BeautyDataReadyResult.
 */
package tv.athena.live.beauty.core.api.bean

sealed interface BeautyDataReadyState {
    object Preparing: BeautyDataReadyState {
        override fun toString(): String {
            return "Preparing"
        }
    }

    class OfflineMode(val allowLive: Boolean): BeautyDataReadyState {
        override fun toString(): String {
            return "Offline(allowLive=$allowLive)"
        }
    }

    /**
     * Readied and Failure share this subtype, so callers can accept only a finished outcome.
     */
    sealed interface BeautyDataReadyResult: BeautyDataReadyState {
        object Readied: BeautyDataReadyResult {
            override fun toString(): String {
                return "Readied"
            }
        }

        object Failure: BeautyDataReadyResult {
            override fun toString(): String {
                return "Failure"
            }
        }
    }
}
