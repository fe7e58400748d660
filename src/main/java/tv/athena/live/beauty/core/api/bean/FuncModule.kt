/*
 * Closed set of singleton function modules, each exposing a fixed integer id from one to seven and
 * a Chinese label through toString. Because the interface is sealed, a when over FuncModule can be
 * exhaustive without an else branch.
 */
package tv.athena.live.beauty.core.api.bean

sealed interface FuncModule {
    /**
     * Ids are unique across the seven objects, and nothing here maps an id back to its object.
     */
    val id: Int

    object Beauty : FuncModule {

        private const val moduleId = 1
        override val id: Int
            get() = moduleId

        override fun toString() = "美颜"
    }

    object Effect : FuncModule {

        private const val moduleId = 2
        override val id: Int
            get() = moduleId

        override fun toString() = "特效"
    }

    object Gesture : FuncModule {

        private const val moduleId = 3
        override val id: Int
            get() = moduleId

        override fun toString() = "手势"
    }


    object Sticker : FuncModule {

        private const val moduleId = 4
        override val id: Int
            get() = moduleId

        override fun toString() = "贴纸"
    }

    object Light : FuncModule {

        private const val moduleId = 5
        override val id: Int
            get() = moduleId

        override fun toString() = "调光"
    }

    object NegativeFeedback : FuncModule {

        private const val moduleId = 6
        override val id: Int
            get() = moduleId

        override fun toString() = "负反馈"
    }

    object Preview : FuncModule {

        private const val moduleId = 7
        override val id: Int
            get() = moduleId

        override fun toString() = "预览"
    }
}
