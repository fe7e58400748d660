/*
 * Wraps the generic effect render so that each loaded effect is redirected to an
 * orientation-specific file in the same directory. createEffect swaps the file before delegating
 * to the parent, and a draw size change reloads the current effect under the new orientation.
 */
package tv.athena.live.videoeffect.compat

import java.io.File
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.render.VideoEffectRenderImpl
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * 旧版动态贴纸渲染的兼容实现
 *
 * @param curRenderName String
 * @param curEngine BaseVideoEffectEngine
 */
open class OldYYDynamicStickerRenderImpl(curRenderName: String, curEngine: BaseVideoEffectEngine) :
    VideoEffectRenderImpl(curRenderName, curEngine) {
  companion object {
    const val TAG = "OldYYDynamicStickerRenderImpl"
  }

  override fun getLogTag(): String = "$TAG@$renderHash[$renderName]"

  init {
    updateRenderName(initialRenderName)
  }

  /**
   * Returns null for zip paths or paths without a parent directory. Otherwise it keeps the type
   * and display name and picks effect0 for vertical or effect1 for other orientations. For
   * example, /a/b/x.ofeffect with ordinal 1 gives /a/b/effect1.ofeffect when that file exists.
   */
  private fun getEffectFileWithDirection(oriFile: EffectFile): EffectFile? {
    if (oriFile.filePath.endsWith(".zip")) {
      LogWrapper.logInfo(logTag, "getEffectFileWithDirection: ignore, not support zip")
      return null
    }
    val dir = File(oriFile.filePath).parent ?: run {
      LogWrapper.logInfo(logTag, "getEffectFileWithDirection: ignore, not found parent dir")
      return null
    }
    // 方向值 0 和 2 视为竖屏
    val rotate = engine.getAccDirection().ordinal.let {
      it == 0 || it == 2
    }
    val effectPathTmp = if (rotate) {
      "${dir}/effect0.ofeffect"
    } else {
      "${dir}/effect1.ofeffect"
    }
    // When the chosen file is missing, it falls back to effect0.ofeffect, whose existence is not
    // checked here.
    val effectPath = if (File(effectPathTmp).exists()) {
      effectPathTmp
    } else {
      LogWrapper.logWarn(logTag, "getEffectFileWithDirection: ignore, not exist: $effectPathTmp")
      "${dir}/effect0.ofeffect"
    }
    LogWrapper.logError(logTag, "getEffectFileWithDirection: isVertical=${rotate}, newEffect=${effectPath}")
    return EffectFile(effectPath, oriFile.type, oriFile.displayName)
  }

  override fun onDrawSizeChanged(width: Int, height: Int) {
    LogWrapper.logError(logTag, "onDrawDirectionChanged: ($width x ${height}), try recreate effect")
    // Reloads only when an effect is current. The redirect depends only on the parent directory,
    // so the file is resolved again for the new direction.
    curEffectFile?.let {
      createEffect(it)
    }
  }

  override fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?) {
    val newFile = getEffectFileWithDirection(file)
    if (newFile != null) {
      super.createEffect(newFile, callback)
    } else {
      LogWrapper.logInfo(logTag, "createEffect: getEffectFileWithDirection is null")
      // A rejected file still notifies the callback with null, so a waiting caller gets a result.
      callback?.onResult(null)
    }
  }
}
