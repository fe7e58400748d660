/*
 * Holds the shared file name, log tag and backup directory used by the backup background helper.
 */
@file:JvmName("GreenMattingBackupBgResUtilKt")

package tv.athena.live.beauty.component.matting.utils

import java.io.File

import tv.athena.live.beauty.core.effect.getEffectBaseDir

const val FILE_NAME = "green_matting_backup_bg.png"
const val TAG = "GreenMattingBackupBgResUtil"
/**
 * The trailing separator lets callers append FILE_NAME directly.
 */
val backupDir =  getEffectBaseDir() + File.separator
