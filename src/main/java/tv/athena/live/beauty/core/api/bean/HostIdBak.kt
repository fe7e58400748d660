/*
 * Deprecated sealed set of two host singletons, YY with id 1 and BDGASSIST with id 2.
 */
package tv.athena.live.beauty.core.api.bean

@Deprecated("废弃了")
sealed interface HostIdBak {
    val id: Int

    object YY : HostIdBak {

        private const val hostId = 1
        override val id: Int
            get() = hostId

        override fun toString() = "YY"
    }

    object BDGASSIST : HostIdBak {

        private const val hostId = 2
        override val id: Int
            get() = hostId

        override fun toString() = "BDGASSIST"
    }
}
