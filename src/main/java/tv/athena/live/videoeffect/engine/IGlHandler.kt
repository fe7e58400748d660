package tv.athena.live.videoeffect.engine

/**
 * GL线程处理
 */
interface IGlHandler {
  /**
   * 当前GL环境是否可用
   */
  fun isAvailable(): Boolean

  /**
   * 在GL线程上执行runnable
   *
   * @param opName 操作名称
   * @param runnable 要执行的任务
   */
  fun postOperation(opName: String, runnable: Runnable)

  /**
   * 格式化参数
   */
  fun formatArgs(vararg args: Any): String
}
