/*
 * Integer codes for download failures, 0 meaning none; private setters keep them read-only
 * outside.
 */
package tv.athena.filetransfer.api

/**
 * 下载出错时的 ErrorCode
 */
object ErrorCode {
  val noError = 0
  var networkError = 1
    private set
  var ioError = 2
    private set
  var timeout = 3
    private set
  var cancelled = 4
    private set
  var serverError = 5
    private set
}
