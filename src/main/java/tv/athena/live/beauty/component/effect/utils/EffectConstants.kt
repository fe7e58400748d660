package tv.athena.live.beauty.component.effect.utils

/**
 * 优惠再换贴图-提示气泡是否第一次弹框
 */
const val SP_KEY_PROMOTION_DIALOG_FIRST_TIPS = "sp_key_effect_promotion_dialog_first_tips"
