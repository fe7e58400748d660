/*
 * Holds the bundled default beauty data: four topic effects and two default-face effects, each
 * starting as an empty ServerEffect, plus current and "Old" effect-group lists that start as the
 * shared empty list. updateAll replaces all eight values in one call, and toString prints them in
 * compact form for logging. Nothing here loads or checks the data; callers supply it and read the
 * fields directly.
 */
package tv.athena.live.beauty.core.data

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.createEmptyServerEffect
import tv.athena.live.beauty.core.tempdata.effectGroupsToString

/**
 * 默认美颜数据打包
 */
class BeautyLocalDefaultData {
  var localClearTopic: ServerEffect = createEmptyServerEffect()

  var localPartLightServerEffect: ServerEffect = createEmptyServerEffect()

  var localSkinTopic: ServerEffect = createEmptyServerEffect()

  var localSoftOpacityTopic: ServerEffect = createEmptyServerEffect()

  /**
   * Starts as the shared empty singleton, which compares equal to any empty list.
   */
  var defaultBeautyLists: List<EffectGroup> = defaultEffectList

  var defaultBeautyListsOld: List<EffectGroup> = defaultEffectList

  var localDefaultFace: ServerEffect = createEmptyServerEffect()

  var localDefaultFaceOld: ServerEffect = createEmptyServerEffect()

  /**
   * Assigns each argument as given, with no copying or validation; every field is overwritten,
   * including ones the caller did not change.
   */
  fun updateAll(
    localClearTopic: ServerEffect,
    localPartLightServerEffect: ServerEffect,
    localSkinTopic: ServerEffect,
    localSoftOpacityTopic: ServerEffect,
    localDefaultFace: ServerEffect,
    localDefaultFaceOld: ServerEffect,
    defaultBeautyLists: List<EffectGroup>,
    defaultBeautyListsOld: List<EffectGroup>
  ) {
    this.localClearTopic = localClearTopic
    this.localPartLightServerEffect = localPartLightServerEffect
    this.localSkinTopic = localSkinTopic
    this.localSoftOpacityTopic = localSoftOpacityTopic
    this.localDefaultFace = localDefaultFace
    this.localDefaultFaceOld = localDefaultFaceOld
    this.defaultBeautyLists = defaultBeautyLists
    this.defaultBeautyListsOld = defaultBeautyListsOld
  }

  /**
   * Uses the short forms of effects and groups so a log line stays readable.
   */
  override fun toString(): String {
    return "BeautyLocalDefaultData(" +
            "localClearTopic=${localClearTopic.toSimpleString()}, " +
            "localPartLightServerEffect=${localPartLightServerEffect.toSimpleString()}, " +
            "localSkinTopic=${localSkinTopic.toSimpleString()}, " +
            "localSoftOpacityTopic=${localSoftOpacityTopic.toSimpleString()}, " +
            "defaultBeautyLists=${defaultBeautyLists.effectGroupsToString()}, " +
            "defaultBeautyListsOld=${defaultBeautyListsOld.effectGroupsToString()}, " +
            "localDefaultFace=${localDefaultFace.toSimpleString()}, " +
            "localDefaultFaceOld=${localDefaultFaceOld.toSimpleString()})"
  }
}
