/*
 * Callbacks for a step flow: each step's start, end and error, plus produced results.
 */
package tv.athena.live.framework.arch.flows

interface Observer {
  /**
   * 当有任务给出结果后
   */
  fun onResult(result: Any?)

  fun onStepStart(step: Step<*, *>)

  fun onStepEnd(step: Step<*, *>)
  /**
   * 一次任务执行出现异常
   */
  fun onStepError(step: Step<*, *>, code: Int, msg: String?, errorResult: Any?)

}
