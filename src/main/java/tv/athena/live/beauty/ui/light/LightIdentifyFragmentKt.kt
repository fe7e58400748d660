/*
 * Holds a shared, mutable popup-shown flag and a private popup key constant.
 */
@file:JvmName("LightIdentifyFragmentKt")

package tv.athena.live.beauty.ui.light

var popupShown = false

private const val popupKey = "ShowLightCheckUpdatePopup"
