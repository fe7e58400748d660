/*
 * Names the beauty mode as one of two singleton objects, YY or BDGASSIST.
 */
package tv.athena.live.beauty.core.api.bean

interface BeautyMode {

    object YY: BeautyMode {
        override fun toString(): String {
            return "YY"
        }
    }

    object BDGASSIST: BeautyMode {
        override fun toString(): String {
            return "BDGASSIST"
        }
    }

}
