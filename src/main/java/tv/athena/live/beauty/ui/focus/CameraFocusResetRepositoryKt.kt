@file:JvmName("CameraFocusResetRepositoryKt")
package tv.athena.live.beauty.ui.focus

//上一次人脸检测结果是否有人脸
internal var lastHasFace : Boolean = false
