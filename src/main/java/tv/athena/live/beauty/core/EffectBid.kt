/*
 * Collects the string business ids that name each category of beauty and video effect material,
 * such as face shape, makeup, stickers, hand gestures, body shape, background matting and
 * virtual-avatar packs, so callers refer to an effect kind through a shared constant instead of
 * repeating the literal.
 */
package tv.athena.live.beauty.core

/**
 * Values are plain lowercase strings whose spelling is used as it stands: some contain an
 * underscore (single_hand) and others do not (fisthand), so a new id cannot be derived from its
 * neighbours' pattern; body811300 and body811 separate the new and old body-shape kinds, and
 * matting_follow and matting_my_local separate background cutout from local cutout.
 */
object EffectBid {
    /**
     * 背景绿幕素材
     */
    const val greenMattingSetting = "green_matting_setting"

    /**
     * 脸型
     */
    const val shapeEffect = "shape"

    /**
     * 瘦脸素材
     */
    const val simpleShapeEffect = "simpleshape"

    /**
     * 2D质感皮肤质感素材
     */
    const val intellectFlatEffect = "intellect_flat"

    /**
     * 局部轮廓
     */
    const val detailShapeEffect = "detailshape"

    /**
     * 换肤
     */
    const val styleFilterEffect = "stylefilter"

    /**
     * 美颜
     */
    const val beautyFilterEffect = "beautyfilter"

    /**
     * 化妆
     */
    const val makeupEffect = "makeup"

    /**
     * 推荐表情
     */
    const val recommendExpressionEffect = "recommendexpression"

    /**
     * new 表情
     */
    const val newExpressionEffect = "newexpression"

    /**
     * emoji表情
     */
    const val emojiFollowEffect = "emoji_follow"

    /**
     * 心情
     */
    const val moodEffect = "moodeffect"

    /**
     * 双手大类
     */
    const val bothHandEffect = "bothhand"

    /**
     * 拳头大类
     */
    const val fistHandEffect = "fisthand"

    /**
     * 单手大类
     */
    const val singleHandEffect = "single_hand"

    /**
     * 动态贴纸
     */
    const val dynamicStickerEffect = "dynamicsticker"

    /**
     * 文字贴纸
     */
    const val textStickerEffect = "textsticker"

    /**
     * 美肤
     */
    const val buffingEffect = "buffing"

    /**
     * 提亮肤色
     */
    const val brightenEffect = "brighten"

    /**
     * 新体型（原811）
     */
    const val body811300Effect = "body811300"

    /**
     * 旧体型（原8）
     */
    const val body811Effect = "body811"

    /**
     * 背景（抠背）
     */
    const val mattingFollowEffect = "matting_follow"

     /**
     * 本地抠背
     */
    const val mattingMyLocalEffect = "matting_my_local"

    /**
     * 特效玩法
     */
    const val specialEffectsPack = "special_effects_pack"

    /**
     * 虚拟人推荐
     */
    const val virtualRecommeEffect = "virtual_recomme"

    /**
     * 虚拟入驻
     */
    const val virtualIndoorEffect = "virtual_indoor"

    /**
     * 特效玩法>>背景道具
     */
    const val backgroundEffect = "backgroundeffect"
}
