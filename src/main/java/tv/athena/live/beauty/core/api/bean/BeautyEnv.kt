/*
 * Selects a TEST or PRODUCT environment, and each can optionally set the ovo and publess base
 * URLs.
 */
package tv.athena.live.beauty.core.api.bean

sealed interface BeautyEnv {
    /**
     * These are null when the caller passes none, which is the default.
     */
    val ovoBaseUrl: String?

    val publessBaseUrl: String?

    class TEST(
        override val ovoBaseUrl: String? = null,
        override val publessBaseUrl: String? = null,
    ) : BeautyEnv {
        override fun toString(): String {
            return "TEST(ovoBaseUrl=$ovoBaseUrl, publessBaseUrl=$publessBaseUrl)"
        }
    }

    class PRODUCT(
        override val ovoBaseUrl: String? = null,
        override val publessBaseUrl: String? = null,
    ) : BeautyEnv {
        override fun toString(): String {
            return "PRODUCT(ovoBaseUrl=$ovoBaseUrl, publessBaseUrl=$publessBaseUrl)"
        }
    }
}
