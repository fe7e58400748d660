/*
 * Holds four built-in ServerEffect presets, each created lazily on first access, so the string
 * resources for their titles are read through getSafeContextWrapper() only when a preset is first
 * used. After that the same instance is returned to every caller. A title therefore stays in
 * whatever language the resources gave on that first read. The presets differ in their id, their
 * numeric arguments, their drawables and the JSON string that flags how the item is treated.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.getSafeContextWrapper

object DefaultEffectConfig {

    /**
     * Only expandJson is passed by name here, so every parameter after the fifteenth positional
     * argument keeps ServerEffect's default. The JSON marks this preset as a highlight item.
     */
    val localPartLightServerEffect: ServerEffect by lazy {
        ServerEffect(
            110009,
            2,
            "",
            "",
            "",
            "",
            "",
            getSafeContextWrapper().getString(R.string.J),
            "cbe3eed9b683f5330bcb875814200bf5",
            "",
            "",
            "",
            4,
            "",
            "",
            expandJson = "{\"isHighlightItem\":1}"
        )
    }

    /**
     * Passes all nineteen arguments by position, including two drawable resources, and ends with a
     * JSON string that marks this preset as a buffing item.
     */
    val localSoftOpacityTopic: ServerEffect by lazy {
        ServerEffect(
            110006,
            0,
            "",
            "",
            "",
            "",
            "",
            getSafeContextWrapper().getString(R.string.N),
            "",
            "",
            "",
            "",
            1,
            "",
            "Opacity",
            true,
            R.drawable.B0,
            R.drawable.C0,
            "{\"isBuffingItem\":1}"
        )
    }

    /**
     * The last argument is a JSON string built with string templates. It marks the preset as a
     * skin-white item, and its two slider captions come from string resources read at the same
     * moment as the title.
     */
    val localSkinTopic: ServerEffect by lazy {
        ServerEffect(
            1000058,
            0,
            "",
            "",
            "",
            "",
            "",
            getSafeContextWrapper().getString(R.string.M),
            "",
            "",
            "",
            "",
            3,
            "",
            "ComplexionBalance",
            true,
            R.drawable.D0,
            R.drawable.E0,
            "{\"isSkinWhiteItem\":1,\"leftSliderDesc\":\"${
                getSafeContextWrapper().getString(R.string.K)
            }\",\"rightSliderDesc\":\"${
                getSafeContextWrapper().getString(R.string.L)
            }\"}"
        )
    }

    /**
     * Unlike the other presets, this one passes an empty string as its last argument, so it
     * carries no item flag.
     */
    val localClearTopic: ServerEffect by lazy {
        ServerEffect(
            1000059,
            0,
            "",
            "",
            "",
            "",
            "",
            getSafeContextWrapper().getString(R.string.I),
            "",
            "",
            "",
            "",
            3,
            "",
            "Sharpen",
            true,
            R.drawable.x0,
            R.drawable.y0,
            ""
        )
    }
}
