/*
 * Holds the render-index constants as compile-time values in the companion of RenderIndex, so
 * callers write VideoEffectConstant.RenderIndex.index100 and so on.
 */
package tv.athena.live.beauty.core.api

class VideoEffectConstant {
    // 渲染索引常量
    class RenderIndex {
        companion object {
            /**
             * minValue lies below every indexN constant, and those step by 100 from 100 to 1500.
             */
            const val minValue = Int.MIN_VALUE

            const val index100 = 100

            const val index200 = 200

            const val index300 = 300

            const val index400 = 400

            const val index500 = 500

            const val index600 = 600

            const val index700 = 700

            const val index800 = 800

            const val index900 = 900

            const val index1000 = 1000

            const val index1100 = 1100

            const val index1200 = 1200

            const val index1300 = 1300

            const val index1400 = 1400

            const val index1500 = 1500
        }
    }
}
