/*
 * A closed set of two singleton beauty effect kinds, texture and soft, each printing a fixed name
 * from toString.
 */
package tv.athena.live.beauty.ui.business.effect.data

/**
 * 具体美颜的效果类型
 */
sealed interface OpacityBeautyType {

    /**
     * 质感
     */
    object Texture : OpacityBeautyType {
        override fun toString(): String = "Texture()"
    }

    /**
     * 柔肤
     */
    object Soft : OpacityBeautyType {
        override fun toString(): String = "Soft()"
    }

}
