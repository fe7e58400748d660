/*
 * Declares module-internal string keys for intensities, tips, guides, bubbles, red dots and cache
 * categorization state. The string value is the key itself, so editing a value means data stored
 * under the old string no longer matches. Names ending in Prefix are not full keys on their own
 * and need a suffix appended by the caller.
 */
package tv.athena.live.beauty.ui.newui.utils

internal const val slimBodyIntensityKey = "SlimBodyIntensity"

internal const val longLegIntensityKey = "LongLegIntensity"

internal const val shrinkHeadIntensityKey = "ShrinkHeadIntensity"


/**
 * 美颜特效展示表情融合tip
 */
internal const val showEmojiMergeTipKey = "show_emoji_merge_tip1"

internal const val slimBodyUseGuideKey = "sp_key_slim_body_use_guide"
internal const val longLegBodyUseGuideKey = "sp_key_long_leg_body_use_guide"

internal const val shrinkHeadBodyUseGuideKey = "sp_key_shrink_head_body_use_guide"

internal const val slimParamBubbleTipKey = "sp_key_show_body_effect_slim_param_bubble_tip"

internal const val beautyTips811Key = "show_beauty_tips_811"

internal const val oneClickBeautyTipsKey = "show_oneClick_beautyTips"

internal const val intelligentShapeTipKey = "show_intelligent_shape_tip"

internal const val intelligentShapeTipPreKey = "sp_key_show_intelligent_shape_tip_pre_key"

internal const val bodySlimAlreadyScrollKey = "sp_key_body_slim_already_scroll"

internal const val bodyEffectTipKey = "show_body_effect_tip"

internal const val beautyFileCacheCategorizeFinishKey = "sp_key_beauty_file_cache_categorize_finish"

/**
 * Starts with the text of beautyFileCacheCategorizeFinishKey but adds "_component_", so appending
 * "a" gives "sp_key_beauty_file_cache_categorize_finish_component_a", which stays distinct from
 * the plain finish key.
 */
internal const val beautyFileCacheCategorizeFinishComponentKeyPrefix = "sp_key_beauty_file_cache_categorize_finish_component_"

internal const val beautyFileCacheCategorizeMappingKey = "sp_key_beauty_file_cache_categorize_mapping"

internal const val bodyParamTooHighPreKeyPrefix = "sp_key_body_param_too_high_pre_key_"

internal const val cameraZoomGuideKey = "sp_key_camera_zoom_guide"

/**
 * The pop and entry prefixes differ only in their middle segment, so the same suffix yields two
 * separate keys.
 */
internal const val promotionDialogPopPreKeyPrefix = "sp_key_promotion_dialog_pop_pre_key_"

internal const val promotionPanelEntryPreKeyPrefix = "sp_key_promotion_panel_entry_pre_key_"

internal const val entryPreviewCountKey = "sp_key_entry_preview_count"

internal const val beautyTipsShowStatusKeyNew = "beauty_tips_show_status_key_new"

internal const val mattingBubbleShowKeyPrefix = "sp_key_bubble_show_matting_bubble_key_"

internal const val greenMattingTipKey = "show_green_matting_tip"

internal const val mattingRedDotShownKey = "sp_kay_has_show_matting_red_dot"
