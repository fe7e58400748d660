/*
 * Builds a placeholder effect with zero numbers and empty strings, and classifies groups by
 * comparing bid with fixed values.
 */
package tv.athena.live.beauty.core.tempdata

internal fun createEmptyServerEffect(): ServerEffect {
  return ServerEffect(
    id = 0,
    orderNo = 0,
    thumb = "",
    selectedThumb = "",
    url = "",
    url2 = "",
    auditSerialNo = "",
    name = "",
    md5 = "",
    md52 = "",
    filterType = "",
    displaySupport = "",
    operationType = 0,
    normalThumb = "",
    topicName = "",
    expandJson = ""
  )
}


/**
 * Both checks compare bid exactly, so a null bid or a differently cased one returns false.
 */
internal fun EffectGroup.isMoodEffectGroup(): Boolean {
  return this.bid == "moodeffect"
}

internal fun EffectGroup.isMakeupEffectGroup(): Boolean {
  return this.bid == "makeup"
}
