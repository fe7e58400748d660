/*
 * Turns the callback-based screen-text API into suspend calls that each resolve to a single
 * Result<StickerAudioResult>, and relays server pushes into two StateFlows. ScreenTextUtil keeps a
 * per-materialId history so that setScreenTextV2 always sends the whole current set of texts
 * rather than just the changed one. The register methods store the ids returned by the API, and
 * the unregister methods use those ids. clear() unregisters both listeners and empties the
 * history, but both flows keep their last values.
 */
package tv.athena.live.beauty.core.data

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.AuditUnitcast
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.CheckAvailableReq
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.CheckAvailableResp
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.ScreenText
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.ScreenTextBaseReq
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.ScreenTextBroadcast
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.SetScreenTextReq
import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext.SetScreenTextResp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.CoreMaterialAuditResultUnicast
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IChannel
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import tv.athena.live.beauty.utils.LogWrapper

class ScreenTextUtil(
  private val api: IScreenTextApi?
) {

  companion object {
    const val TAG = "ScreenTextUtil"
  }

  /**
   * Registration ids returned by the API; null means nothing is registered (or api is null), and
   * the unregister methods reset them to null.
   */
  private var auditUnicastId: String? = null
  private var audienceBroadcastId: String? = null

  /**
   * Starts at ("-1", 2), so collectors get that value before any audit unicast arrives;
   * registerAuditUnicast later emits values with the same 2.
   */
  private val auditResultFlow = MutableStateFlow(CoreMaterialAuditResultUnicast("-1", 2))
  /**
   * Stays null until the first screen-text broadcast; each later broadcast overwrites the previous
   * one.
   */
  private val broadcastFlow = MutableStateFlow<ScreenTextBroadcast?>(null)

  /**
   * The request token is the current time in milliseconds. A response code of 0 gives Success with
   * a false flag, 20001 or 20002 gives Success with a true flag, and any other code gives a
   * Failure whose message is the code. A missing rsp or baseResp counts as code -1.
   */
  private suspend fun sendCheckAvailable() = suspendCancellableCoroutine<Result<StickerAudioResult>> { impl ->
    val req = CheckAvailableReq()
    req.baseReq = ScreenTextBaseReq().also { it.token = System.currentTimeMillis().toString() }
    req.checkType = 1
    if (api == null) {
      impl.resume(Result.Failure(-1, "api == null", null))
      // Returning here skips the API call, so the continuation is resumed only once; a second
      // resume would throw IllegalStateException.
      return@suspendCancellableCoroutine
    }
    api?.checkAvailable(req, object : PbCallback<CheckAvailableResp> {
      override fun onFailure(failureBody: FailureBody) {
        LogWrapper.info(TAG, "checkAvailableReq: onMessageFail ${failureBody}")
        impl.resume(Result.Failure(-1, failureBody.msg.toString(), failureBody.throwable))
      }

      override fun onSuccess(response: SuccessBody<CheckAvailableResp>) {
        val code = response.rsp?.baseResp?.code ?: -1
        val message = response.rsp?.baseResp?.message ?: ""
        LogWrapper.info(TAG, "checkAvailableReq: onMessageSuccess code = $code; msg = $message")
        when (code) {
          0 -> impl.resume(Result.Success(StickerAudioResult(false, 0, message)))
          20001,
          20002 -> impl.resume(Result.Success(StickerAudioResult(true, 0, message)))
          else -> impl.resume(Result.Failure(-1, code.toString(), null))
        }
      }
    })
  }

  /**
   * Holds one history entry. equals and hashCode cover all three fields, and a null json hashes as
   * 0. The fields are var so setScreenTextV2 can reuse and overwrite an existing entry.
   */
  class ScreenTextWrapper(
    var materialContent: String,
    var materialId: String,
    var json: String?
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ScreenTextWrapper) return false

      if (materialContent != other.materialContent) return false
      if (materialId != other.materialId) return false
      if (json != other.json) return false

      return true
    }

    override fun hashCode(): Int {
      var result = materialContent.hashCode()
      result = 31 * result + materialId.hashCode()
      result = 31 * result + (json?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "ScreenTextWrapper(materialContent=$materialContent, " +
          "materialId=$materialId, json=$json)"
    }
  }

  /**
   * Maps materialId to its latest wrapper; the map is created on first access and only reached
   * through the history getter.
   */
  private val historyLazy by lazy {
    HashMap<String, ScreenTextWrapper>()
  }

  private val history: HashMap<String, ScreenTextWrapper>
    get() = historyLazy

  /**
   * Sends only this one text, with no label, and neither reads nor changes history.
   */
  private suspend fun sendSetScreenText(materialContent: String, materialId: String) =
    suspendCancellableCoroutine<Result<StickerAudioResult>> { impl ->
      val req = SetScreenTextReq()
      req.operation = 1
      req.texts = arrayOf(ScreenText().also {
        it.key = materialId
        it.value = materialContent
        it.extra = System.currentTimeMillis().toString()
      })
      LogWrapper.info(TAG, "setScreenText: req=$req")
      if (api == null) {
        impl.resume(Result.Failure(-1, "api == null", null))
        return@suspendCancellableCoroutine
      }
      api?.setScreenText(req, object : PbCallback<SetScreenTextResp> {
        override fun onFailure(failureBody: FailureBody) {
          LogWrapper.info(TAG, "setScreenText: onMessageFail: $failureBody")
          impl.resume(Result.Failure(-1, failureBody.msg.toString(), failureBody.throwable))
        }

        override fun getChannel(): IChannel? {
          return null
        }

        override fun onSuccess(response: SuccessBody<SetScreenTextResp>) {
          val code = response.rsp?.baseResp?.code ?: -1
          LogWrapper.info(TAG, "setScreenText: onMessageSuccess code = $code")
          // Success needs code 0 and a non-empty statuses array; only the first status code is
          // returned, and an empty or null array becomes Failure.
          if (code == 0) {
            (response.rsp?.statuses)?.let { statusList ->
              LogWrapper.info(TAG, "setScreenText: [onMessageSuccess] screenTextStatus size ${statusList.size}")
              if (statusList.isNotEmpty()) {
                val status = statusList.first().code
                LogWrapper.info(TAG, "setScreenText: onMessageSuccess status = $status")
                impl.resume(Result.Success(StickerAudioResult(true, status, "")))
              } else
                impl.resume(Result.Failure(-1, "screenTextStatus size == 0"))
            } ?: run {
              LogWrapper.info(TAG, "setScreenText: onMessageSuccess: but screenTextStatus == null")
              impl.resume(Result.Failure(-1, "screenTextStatus == null"))
            }
          } else {
            impl.resume(Result.Failure(-1, code.toString(), null))
          }
        }
      })
    }

  /**
   * Updates history before the request and leaves it updated even if the request fails. For
   * example, with history {A}, adding B sends [A, B]. A later call for B with empty json sends
   * [A], and if A is then removed too, an empty texts array is sent.
   */
  private suspend fun sendSetScreenTextV2(
    materialContent: String?,
    materialId: String,
    json: String? = null
  ): Result<StickerAudioResult> {
    val actualSends = arrayListOf<ScreenTextWrapper>()
    // Either an empty json or an empty content counts as deletion, so a material with content but
    // no json is removed.
    if (json.isNullOrEmpty() || materialContent.isNullOrEmpty()) {
      // 表示删除
      LogWrapper.info(TAG, "setScreenTextV2: remove sticker: $materialId, $materialContent")
      history.remove(materialId)
      actualSends.addAll(history.values)
    } else {
      // Removing first keeps the entry out of history.values, so the list has no duplicate and the
      // updated text is appended last. The existing wrapper object is then reused and re-inserted.
      val wrapper = history.remove(materialId)
          ?: ScreenTextWrapper(materialContent, materialId, json)
      wrapper.materialId = materialId
      wrapper.materialContent = materialContent
      wrapper.json = json
      actualSends.addAll(history.values)
      actualSends.add(wrapper)
      LogWrapper.info(TAG, "setScreenTextV2: addOrUpdate sticker: $materialId, $materialContent")
      history[materialId] = wrapper
    }

    return suspendCancellableCoroutine { impl ->
      val req = SetScreenTextReq()
      req.operation = 1
      // Every item, including unchanged ones, gets a fresh millisecond timestamp in extra.
      req.texts = actualSends.map {
        ScreenText().apply {
          key = it.materialId
          value = it.materialContent
          label = it.json
          extra = System.currentTimeMillis().toString()
        }.also { _ ->
          LogWrapper.info(TAG, "setScreenTextV2: item=$it")
        }
      }.toTypedArray()
      LogWrapper.info(TAG, "setScreenTextV2: req = $req")
      if (api == null) {
        impl.resume(Result.Failure(-1, "api == null", null))
        return@suspendCancellableCoroutine
      }
      api?.setScreenText(req, object : PbCallback<SetScreenTextResp> {
        override fun onFailure(failureBody: FailureBody) {
          LogWrapper.info(TAG, "setScreenTextV2: [onMessageFail] $failureBody")
          impl.resume(Result.Failure(-1, failureBody.msg.toString(), failureBody.throwable))
        }

        override fun getChannel(): IChannel? {
          return null
        }

        override fun onSuccess(response: SuccessBody<SetScreenTextResp>) {
          val code = response.rsp?.baseResp?.code ?: -1
          LogWrapper.info(TAG, "setScreenTextV2: onMessageSuccess code = $code")
          // Same outcome rules as sendSetScreenText: code 0 plus a non-empty statuses array gives
          // Success carrying the first status code; otherwise the result is Failure.
          if (code == 0) {
            (response.rsp?.statuses)?.let { statusList ->
              LogWrapper.info(
                TAG,
                "setScreenText: onMessageSuccess screenTextStatus size ${statusList.size}"
              )
              if (statusList.isNotEmpty()) {
                val status = statusList.first().code
                LogWrapper.info(TAG, "setScreenTextV2: onMessageSuccess status = $status")
                impl.resume(Result.Success(StickerAudioResult(true, status, "")))
              } else
                impl.resume(Result.Failure(-1, "screenTextStatus size == 0"))
            } ?: run {
              LogWrapper.info(
                TAG,
                "setScreenTextV2: onMessageSuccess but screenTextStatus == null"
              )
              impl.resume(Result.Failure(-1, "screenTextStatus == null"))
            }
          } else {
            impl.resume(Result.Failure(-1, code.toString(), null))
          }
        }
      })
    }
  }

  /**
   * Passes only the content and id on, so the single-text request path is used and history is not
   * touched.
   */
  suspend fun setScreenText(
    materialType: Int,
    materialContent: String,
    materialId: String
  ): Result<StickerAudioResult> {
    return sendSetScreenText(materialContent, materialId)
  }

  /**
   * Goes through the history-based path, so the request carries every remembered text, not just
   * this one.
   */
  suspend fun setScreenTextV2(
    materialType: Int,
    materialContent: String,
    materialId: String,
    json: String?
  ): Result<StickerAudioResult> {
    return sendSetScreenTextV2(materialContent, materialId, json)
  }

  /**
   * [sendCheckAvailable] mapper to [checkAvailable]
   */
  suspend fun checkAvailable(materialType: Int): Result<StickerAudioResult> {
    return sendCheckAvailable()
  }

  /**
   * Unregisters both listeners before wiping history; the StateFlows are not reset.
   */
  fun clear() {
    LogWrapper.info(TAG, "[clear]")
    unregisterAuditUnicast()
    unregisterAudienceBroadcast()
    history.clear()
  }

  /**
   * Returns the mutable flow itself, so callers can also write values that other collectors will
   * see.
   */
  fun getBroadcastFlow(): MutableStateFlow<ScreenTextBroadcast?> {
    return broadcastFlow
  }

  fun getAuditResultFlow(): MutableStateFlow<CoreMaterialAuditResultUnicast> {
    return auditResultFlow
  }

  /**
   * Only forgets the entry locally and sends no request; the text disappears from the server set
   * on the next setScreenTextV2 call.
   */
  fun ensureScreenTextRemoved(materialId: String) {
    LogWrapper.info(TAG, "makeSureScreenTextEmpty: $materialId")
    history.remove(materialId)
  }

  fun registerAudienceBroadcast() {
    LogWrapper.info(TAG, "registerAudienceStickerBroadcast")
    // The returned id replaces any earlier one. If api is null the id becomes null and no
    // broadcasts arrive.
    audienceBroadcastId = api?.registerScreenTextBroadcast(object : BroadcastCallback<ScreenTextBroadcast> {
      override fun onSuccess(successBody: SuccessBody<ScreenTextBroadcast>) {
        LogWrapper.info(TAG, "registerAudienceStickerBroadcast: onAudienceStickerBroadcast: ${successBody.rsp}")
        // A null rsp is written through as-is, resetting the flow to null.
        broadcastFlow.value = successBody.rsp
      }
    })
  }

  fun registerAuditUnicast() {
    LogWrapper.info(TAG, "registerAuditUnicast")
    auditUnicastId = api?.registerAuditUnicast(object : BroadcastCallback<AuditUnitcast> {
      override fun onSuccess(successBody: SuccessBody<AuditUnitcast>) {
        successBody.rsp?.let {
          LogWrapper.info(
              TAG, "registerAuditUnicast: onBroadcast id = ${it.msg.key}; " +
              "auditType = ${it.auditType} message = ${it.auditId}"
          )
          // Only auditType 1 updates the flow, keyed by msg.key; other types are logged and
          // dropped.
          if (it.auditType == 1) {
            auditResultFlow.value = CoreMaterialAuditResultUnicast(
                it.msg.key,
                2
            )
          }
        }
      }
    })
  }

  /**
   * Same StateFlow as getAuditResultFlow, exposed read-only.
   */
  fun getAuditResults(): Flow<CoreMaterialAuditResultUnicast> {
    return auditResultFlow
  }

  fun unregisterAudienceBroadcast() {
    // The id is cleared even when api is null, so a repeat call does nothing.
    audienceBroadcastId?.let { api?.unRegisterScreenTextBroadcast(it) }
    audienceBroadcastId = null
  }

  fun unregisterAuditUnicast() {
    auditUnicastId?.let { api?.unRegisterAuditUnicast(it) }
    auditUnicastId = null
  }

}
