package tv.athena.live.beauty.core.tempdata

/**
 * Every passed field is zero or empty.
 */
internal fun createEmptyServerEffect(): ServerEffect {
  return ServerEffect(
    id = 0,
    effectGroupId = 0,
    emoJson = "",
    expression = "",
    name = "",
    resourceId = "",
    resourceURL = "",
    resourceVersion = "",
    thumb = "",
    selectedThumb = "",
    group = "",
    resourceMD5 = "",
    code = 0,
    mainEffectIntensity = "",
    subEffectIntensity = "",
    locColorHex = ""
  )
}


/**
 * Exact, case-sensitive bid match; a null bid never matches.
 */
internal fun EffectGroup.isMoodEffectGroup(): Boolean {
  return this.bid == "moodeffect"
}

/**
 * Exact, case-sensitive bid match; a null bid never matches.
 */
internal fun EffectGroup.isMakeupEffectGroup(): Boolean {
  return this.bid == "makeup"
}
