/*
 * Keeps one user's own matting materials (local image and video files) as an in-memory list that
 * is published through flows and saved as JSON in private SharedPreferences under a per-user key.
 * On construction it loads the saved list, drops entries whose files are gone, asks the audit
 * service about image serials, and rebuilds the list; at the same time it collects audit push
 * messages that update or remove items. New files enter through submitFile: they are put at the
 * front of the list, images are uploaded and submitted for content audit in parallel, failures are
 * dropped, and the list is emitted and written back. flushHistory always serializes the whole
 * current list, so saved state mirrors whatever `items` holds at that moment.
 */
package tv.athena.live.beauty.component.matting.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.component.matting.statistics.MattingStatisticsReport
import tv.athena.live.beauty.component.matting.utils.isImageFile
import tv.athena.live.beauty.component.matting.utils.isVideoFile
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.IUploadCallback
import tv.athena.live.beauty.core.data.ImageContentAuditRepo
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.MineItemState
import tv.athena.live.beauty.ui.matting.model.MineMattingItem
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * 素材我的数据管理
 */
class MattingMineDataRepository(
    private val userId: Long,
    private val scope: CoroutineScope,
    private val imageContentAuditRepo: ImageContentAuditRepo,
    private val imageUploadProvider: IImageUploadProvider?,
    private val statisticsReport: MattingStatisticsReport?
) {
    companion object {
        private const val TAG = "MattingMineDataRepository"
        private const val KEY_PREFIX = "matting_mine_"

        /**
         * 获取当前用户历史记录存储key
         */
        fun historyKey(uid: Long): String {
            // For uid 42 this yields "matting_mine_42", so each user's history is stored under its
            // own key in the same preferences file.
            return KEY_PREFIX + uid
        }

        const val MAX_ITEM_COUNT = 200
    }

    /**
     * Single source of truth for the list; it is mutated in place and the same instance, not a
     * copy, is emitted on itemsFlow.
     */
    private val items = ArrayList<MineMattingItem>()

    /**
     * A replay of 2 lets a collector that subscribes late still receive the most recent list
     * emissions.
     */
    val itemsFlow = MutableSharedFlow<ArrayList<MineMattingItem>>(2, 0)
    val updatedItemFlow = MutableSharedFlow<MineMattingItem>(2, 0)
    /**
     * Stays false until the audio switch query in init returns.
     */
    val audioSwitchFlow = MutableStateFlow(false)
    /**
     * Holds the id and topic name (the file name) of the most recently removed item; null means
     * nothing has been removed yet.
     */
    val removedItemFlow = MutableStateFlow<Pair<Int, String?>?>(null)

    /**
     * Resolved on first use; if no context is available it is null, and every read and write below
     * is then skipped through the safe calls.
     */
    private val privateSpf: SharedPreferences? by lazy {
        safeContextWrapper.getContext()
            ?.getSharedPreferences("entShowLive_beauty_matting", Context.MODE_PRIVATE)
    }

    /**
     * A new list holding the same item objects, so callers can iterate it while `items` changes,
     * but item state changes are still shared.
     */
    val itemsCopy: ArrayList<MineMattingItem>
        get() = ArrayList(items)

    /**
     * The three coroutines run independently with no ordering, so an audit push that arrives
     * before loadHistory has filled `items` finds no match and is dropped.
     */
    init {
        // 加载历史缓存数据
        scope.launch {
            loadHistory()
        }
        // 订阅单播push
        scope.launch {
            imageContentAuditRepo.pictureAuditFlow.collect { unicast ->
                handlePictureAuditUnicast(unicast)
            }
        }
        // 获取视频是否需要有声音的配置
        scope.launch {
            val audioEnable = imageContentAuditRepo.queryAudioSwitchStatus()
            LogWrapper.info(TAG, "queryAudioSwitchStatus: $audioEnable")
            // tryEmit on a MutableStateFlow always succeeds, so no suspension is needed here.
            audioSwitchFlow.tryEmit(audioEnable)
        }
    }

    private suspend fun handlePictureAuditUnicast(unicast: Lpfm2ClientLiveinfo.PictureAuditUnicast?) {
        LogWrapper.info(TAG, "handlePictureAuditUnicast: $unicast")
        if (unicast == null) {
            return
        }
        val serialNo = unicast.serial

        // Without a serial there is nothing to match against item.effect.auditSerialNo.
        if (serialNo.isNullOrEmpty()) {
            return
        }
        // Only the first item with a matching serial is handled, because of the return below.
        for (item in items) {
            if (item.effect.auditSerialNo == unicast.serial) {
                LogWrapper.info(TAG, "handlePictureAuditUnicast: serail=${unicast.serial}")
                val auditState = unicast.auditStatus
                when (auditState) {
                    // The item is mutated in place and sent on updatedItemFlow; storage is not
                    // rewritten, because toHistoryData does not persist state.
                    1, 3 -> {
                        // 审核中或审核通过
                        val newState =
                            if (auditState == 3) MineItemState.AUDITED else MineItemState.AUDITING
                        item.state = newState
                        LogWrapper.info(TAG, "handlePictureAuditUnicast: update item: $item")
                        updatedItemFlow.emit(item)
                    }
                    else -> {
                        // 审核不通过
                        item.state = MineItemState.AUDITFAIL
                        LogWrapper.info(TAG, "handlePictureAuditUnicast: remove item: $item")
                        // This removes from `items` while the loop is iterating it; the immediate
                        // return afterwards ends the iteration before the next step of the
                        // iterator.
                        removeMattingData(arrayOf(item))
                        // Tells the UI which item failed, using its effect id and file name.
                        removedItemFlow.tryEmit(
                            item.effect.id to item.effect.topicName
                        )
                    }
                }
                return
            }
        }
    }

    private suspend fun loadHistory() {
        val historyKey = historyKey(userId)
        // A missing key and an absent preferences object both end up as an empty string.
        val cacheStr = privateSpf?.getString(historyKey, "").orEmpty()
        // An empty or unparsable string falls back to an empty HistoryLocalFileData.
        val historyData: HistoryLocalFileData =
            GsonUtil.parseObject(cacheStr, HistoryLocalFileData::class.java) ?: HistoryLocalFileData()
        LogWrapper.info(TAG, "loadHistory: key=$historyKey, data=$historyData")

        // A non-empty stored value that parsed to zero items is cleared, so the same string is not
        // parsed again next time.
        if (historyData.size == 0 && cacheStr.isNotEmpty()) {
            LogWrapper.info(TAG, "loadHistory: key=$historyKey, data=$historyData")
            privateSpf?.edit()?.putString(historyKey, "")?.apply()
        }

        // 移除文件不存在的数据
        historyData.items.removeAll { item ->
            val file = File(item.filePath)
            val existed = file.exists()
            if (!existed) {
                LogWrapper.info(TAG, "loadHistory: remove not exist item: ${item.filePath}")
            }
            !existed
        }

        // 图片文件查询图片审核状态
        val needAuditList = ArrayList<String>()
        // Only image entries that carry a serial are queried; videos never go through audit.
        historyData.items.forEach { item ->
            if (item.filePath.isImageFile()) {
                item.serail?.apply {
                    needAuditList.add(this)
                }
            }
        }
        LogWrapper.info(TAG, "loadHistory: check queryAuditStatus, list=$needAuditList")
        val needRemoveList = ArrayList<String>()
        val imageAuditStateMap = HashMap<String, MineItemState>()
        // The network query is skipped entirely when there is nothing to ask about.
        if (needAuditList.size > 0) {
            val queryResult = imageContentAuditRepo.queryAuditStatus(needAuditList)
            LogWrapper.info(TAG, "loadHistory: queryAuditStatus, result=$queryResult")
            val code = queryResult.code
            val auditResults = queryResult.data?.auditResults
            // On a non-zero code or a missing result list, every queried serial is marked
            // AUDITING, so nothing is removed because of a failed query.
            if (code != 0 || auditResults == null) {
                LogWrapper.info(TAG, "loadHistory: queryAuditStatus: ignore, empty audit result")
                // 查询异常则都认为是审核中
                needAuditList.forEach {
                    imageAuditStateMap[it] = MineItemState.AUDITING
                }
            } else {
                // Results without a serial are skipped; serials absent from the response get no
                // map entry and later default to NONE.
                for (result in auditResults) {
                    val serial = result.serial ?: continue
                    val auditStatus = result.status
                    when (auditStatus) {
                        1 -> imageAuditStateMap[serial] = MineItemState.AUDITING
                        3 -> imageAuditStateMap[serial] = MineItemState.AUDITED
                        else -> {
                            // 其他结果都认为审核失败
                            needRemoveList.add(serial)
                        }
                    }
                }
            }
        }
        // 重建列表
        buildEffectListFromHistory(historyData.items, needRemoveList, imageAuditStateMap)
    }

    /**
     * Removal matches entries through the items' equals; afterwards the list is emitted and the
     * whole list is saved.
     */
    suspend fun removeMattingData(mattingItem: Array<MineMattingItem>) {
        LogWrapper.info(TAG, "removeMattingData: items=${mattingItem.joinToString()}, total=${items.size}")

        items.removeAll(
            mattingItem.toSet()
        )
        itemsFlow.emit(items)
        LogWrapper.info(
            TAG,
            "removeMattingData: finish, curSize=${items.size}, newList=${items.describeList()}"
        )
        flushHistory()
    }

    /**
     * Returns at once; the upload and audit work runs in a coroutine on `scope`.
     */
    fun submitFile(vararg filePaths: String) {
        LogWrapper.info(TAG, "submitFile: ${filePaths.joinToString()}")
        scope.launch {
            submitFileAudit(*filePaths)
        }
    }

    private suspend fun submitFileAudit(vararg filePaths: String) {
        val startTime = System.currentTimeMillis()
        val itemsInProgress = ArrayList<MineMattingItem>(filePaths.size)
        val needAuditItems = ArrayList<MineMattingItem>()
        filePaths.forEach {
            // A path that is already in the list is skipped, so submitting the same file twice
            // adds one entry.
            if (items.containsUrl(it)) {
                LogWrapper.info(TAG, "submitFileAudit: ignore exist item, file=$it")
                return@forEach
            }
            // Images start as UPLOADING and videos as NONE; the empty serial is replaced once the
            // audit request returns.
            val item = createMineItem(
                id = null,
                filePath = it,
                auditSerialNo = "",
                timeStamp = null,
                state = if (it.isVideoFile()) MineItemState.NONE else MineItemState.UPLOADING
            )
            itemsInProgress.add(item)
            // 视频资源不需要审核
            if (!it.isVideoFile()) {
                needAuditItems.add(item)
            } else {
                // Videos are reported as uploaded right away with type "2"; images are reported
                // with type "1" only after a serial is obtained.
                statisticsReport?.reportFileUploadSuccess(item.effect.id.toString(), "2")
            }
        }
        // The new items are shown before any upload starts, so the UI can display their uploading
        // state.
        addMattingData(itemsInProgress.toTypedArray())
        val startSize = items.size
        LogWrapper.info(
            TAG,
            "submitFileAudit: addSize=${itemsInProgress.size}, auditSize=${needAuditItems.size}, curSize=$startSize"
        )

        val successItems = ArrayList<MineMattingItem>()
        val failItems = ArrayList<MineMattingItem>()
        // 上传图片并请求审核
        needAuditItems.map { item ->
            scope.async {
                val serialNo = uploadImageAndRequestAudit(item.effect.url)
                item.effect.auditSerialNo = serialNo
                // A null or empty serial means either the upload or the audit submission failed;
                // the item is reset to NONE and removed below.
                if (serialNo.isNullOrEmpty()) {
                    failItems.add(item)
                    item.state = MineItemState.NONE
                } else {
                    successItems.add(item)
                    item.state = MineItemState.AUDITING
                    statisticsReport?.reportFileUploadSuccess(item.effect.id.toString(), "1")
                }
            }
        }.awaitAll()

        val endSize = items.size
        LogWrapper.info(
            TAG,
            "submitFileAudit: finish, cost=${System.currentTimeMillis() - startTime}, curSize=$endSize, passSize=${successItems.size}, failSize=${failItems.size}"
        )
        // 移除上传&审核失败的item
        if (failItems.isNotEmpty()) {
            // All failed items are dropped, but only the first one is announced on
            // removedItemFlow.
            items.removeAll(failItems.toSet())
            removedItemFlow.tryEmit(failItems[0].effect.id to failItems[0].effect.topicName)
        }
        // Emitted even without failures, so the state changes to AUDITING made above reach the
        // list collectors.
        itemsFlow.emit(items)
        flushHistory()
    }

    /**
     * Used only in log messages to print the list contents.
     */
    private fun ArrayList<MineMattingItem>.describeList(): String = buildString {
        append("list[")
        this@describeList.forEach {
            append(it.toString())
        }
        append("]")
    }

    /**
     * 上传本地文件
     */
    private suspend fun uploadImage(localFilePath: String): String? {
        // Without an upload provider, every upload is treated as failed.
        val provider = imageUploadProvider
        if (provider == null) {
            LogWrapper.error(TAG, "uploadImage: ignore")
            return null
        }
        // Suspends until the provider calls back: success resumes with the uploaded URL and an
        // error resumes with null.
        return suspendCancellableCoroutine<String?> { continuation ->
            val holder = ContinuationHolder(continuation)
            provider.uploadLocalImage(
                localFilePath,
                object : IUploadCallback() {
                    override fun onUploadSuccess(url: String) {
                        LogWrapper.info(TAG, "uploadImage: onComplete, url=$url")
                        holder.continuation?.resume(url)
                    }

                    override fun onUploadError(errorCode: Int, errorInfo: String?) {
                        LogWrapper.error(TAG, "uploadImage: onFailure, errorCode=$errorCode, msg=$errorInfo")
                        holder.continuation?.resume(null)
                    }
                })
        }
    }

    /**
     * 上传图片并请求内容审核
     *
     * @return 内容审核流水号
     */
    private suspend fun uploadImageAndRequestAudit(filePath: String): String? {
        // The result is the audit serial, or null when the upload fails or the audit response has
        // no data.
        val uploadedUrl = uploadImage(filePath)
        // 上传失败
        if (uploadedUrl.isNullOrEmpty()) {
            LogWrapper.error(TAG, "uploadImageAndRequestAudit: ignore, upload fail")
            return null
        }
        // 内容审核
        val auditResult = imageContentAuditRepo.submitImage(uploadedUrl)
        LogWrapper.info(TAG, "uploadImageAndRequestAudit: result=$auditResult")
        // serial
        return auditResult.data?.serail
    }

    /**
     * 添加素材
     */
    private suspend fun addMattingData(mattingItems: Array<MineMattingItem>) {
        // 过滤已存在的素材
        val newItems = ArrayList<MineMattingItem>()
        // Items with a file path already in the list are filtered out, so repeated paths in the
        // input are not added twice.
        for (item in mattingItems) {
            if (!items.containsSameUrl(item)) {
                newItems.add(item)
            }
        }
        // 加到第一位
        items.addAll(0, newItems)
        LogWrapper.info(TAG, "addMattingData: add=${mattingItems.size}, total=${items.size}, newItems=$newItems")
        // An emission happens only when something was actually added.
        if (newItems.isNotEmpty()) {
            itemsFlow.emit(items)
        }
    }

    /**
     * 根据历史记录重新构建列表, 其中 [needRemoveList] 中的素材将被移除
     */
    private suspend fun buildEffectListFromHistory(
        historyItems: ArrayList<HistoryLocalFileData.HistoryItem>,
        needRemoveList: ArrayList<String>,
        imageAuditStateMap: HashMap<String, MineItemState>
    ) {
        LogWrapper.info(
            TAG,
            "buildEffectListFromHistory: count=${historyItems.size}, needRemoveCount=${needRemoveList.size}"
        )
        // This local list shadows the field; `this.items` below refers to the repository's list.
        val items = ArrayList<MineMattingItem>()
        historyItems.forEach {
            val file = File(it.filePath)
            if (!file.exists()) {
                LogWrapper.info(
                    TAG,
                    "buildEffectListFromHistory: ignore [$it], file not exist: ${it.filePath}"
                )
                return@forEach
            }
            // Images saved without a serial cannot be tracked for audit and are dropped.
            if (it.filePath.isImageFile() && it.serail.isNullOrEmpty()) {
                LogWrapper.info(
                    TAG,
                    "buildEffectListFromHistory: ignore [$it], serail null: ${it.filePath}"
                )
                return@forEach
            }
            // Items whose audit failed are dropped and announced with the file name as the topic
            // name.
            if (needRemoveList.contains(it.serail)) {
                val auditState = imageAuditStateMap[it.serail].toString()
                LogWrapper.info(
                    TAG,
                    "buildEffectListFromHistory: ignore [$it], audit fail, state=$auditState"
                )
                removedItemFlow.tryEmit(it.id to file.name)
                return@forEach
            }
            // Entries with no audit result, such as videos, start in NONE.
            val auditState = imageAuditStateMap[it.serail] ?: MineItemState.NONE
            // The saved time string is passed back in, so the display name from the first
            // submission is kept.
            items.add(createMineItem(it.id, it.filePath, it.serail, auditState, it.time))
        }
        LogWrapper.info(TAG, "buildEffectListFromHistory: finish, data=${items.describeList()}")
        // The restored entries are appended, so files submitted before loading finished stay at
        // the front.
        this.items.addAll(items)
        itemsFlow.emit(this.items)

        // Storage is rewritten only when audit failures removed entries.
        if (needRemoveList.isNotEmpty()) {
            flushHistory()
        }
    }

    /**
     * Only id, path, serial and display name are kept; state is rebuilt from the audit query on
     * the next load.
     */
    private fun ArrayList<MineMattingItem>.toHistoryData(): HistoryLocalFileData {
        val historyData = HistoryLocalFileData()
        this.forEach {
            historyData.items.add(
                HistoryLocalFileData.HistoryItem(
                    it.effect.id,
                    it.effect.url,
                    it.effect.auditSerialNo,
                    it.effect.name
                )
            )
        }
        return historyData
    }

    @Keep
    class HistoryLocalFileData {
        /**
         * `size` has no backing field, so only `items` ends up in the JSON.
         */
        val items = ArrayList<HistoryItem>()
        val size: Int
            get() = items.size

        override fun toString(): String {
            return "HistoryLocalFileData(size=$size, items=$items)"
        }

        /**
         * `time` holds the display name created in "MM-dd HH:mm" form, not a raw timestamp.
         */
        @Keep
        data class HistoryItem(
            val id: Int,
            val filePath: String,
            val serail: String?,
            val time: String?,
        )
    }

    /**
     * Builds a list entry for a local file; a null id is derived from the path and a null
     * timestamp becomes the current time.
     */
    private fun createMineItem(
        id: Int?,
        filePath: String,
        auditSerialNo: String?,
        state: MineItemState,
        timeStamp: String?
    ): MineMattingItem {
        // The formatter is used only when no timestamp is passed in.
        val formatter =
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault(Locale.Category.FORMAT)) // 时间格式
        val effect = ServerEffect(
            id = id ?: filePath.generateEffectId(),
            orderNo = 0,
            thumb = null,
            selectedThumb = null,
            md5 = "",
            md52 = null,
            url = filePath,
            url2 = null,
            auditSerialNo = auditSerialNo,
            name = timeStamp ?: formatter.format(Date()),
            topicName = File(filePath).name,
            filterType = null,
            displaySupport = null,
            operationType = 0,
            normalThumb = null,
            expandJson = if (filePath.isVideoFile()) "{\"isVideo\":true}" else "",
        )
        // The file type decides both the resource type and the video marker written into
        // expandJson.
        val resType =
            if (filePath.isVideoFile()) MattingResType.VIDEO_RES else MattingResType.IMAGE_RES
        return MineMattingItem(
            bid = "matting_my_local",
            effect = effect,
            resType = resType,
            state = state,
        )
    }

    /**
     * Matches on effect.url, which holds the local file path.
     */
    private fun ArrayList<MineMattingItem>.containsUrl(targetUrl: String): Boolean {
        return this@containsUrl.any {
            it.effect.url == targetUrl
        }
    }

    private fun ArrayList<MineMattingItem>.containsSameUrl(target: MineMattingItem): Boolean {
        return this@containsSameUrl.any { it.effect.url == target.effect.url }
    }

    private fun ArrayList<MineMattingItem>.copyItems(): ArrayList<MineMattingItem> {
        val newItems = ArrayList<MineMattingItem>(this.size)
        for (item in this) {
            newItems.add(MineMattingItem(item.bid, item.effect, item.resType, item.state, item.localMineAddButton))
        }
        return newItems
    }

    private fun MineMattingItem.copyItem(): MineMattingItem {
        return MineMattingItem(bid, effect, resType, state)
    }

    /**
     * The whole list replaces the stored value; apply() writes asynchronously.
     */
    private fun flushHistory() {
        val historyData = items.toHistoryData()
        val cacheStr = GsonUtil.toJson(historyData)
        // When serialization returns null, the previously stored value is left as it was.
        if (cacheStr == null) {
            LogWrapper.error(TAG, "flushHistoryData: ignore, json is null! $historyData")
            return
        }
        LogWrapper.info(TAG, "flushHistoryData: cache=$cacheStr")
        privateSpf?.edit()
            ?.putString(historyKey(userId), cacheStr)
            ?.apply()
    }

    /**
     * 根据文件路径生成package id
     */
    private fun String.generateEffectId(): Int {
        // floorMod gives a value in 0..Int.MAX_VALUE-1 even for negative hash codes, so ids are in
        // -(Int.MAX_VALUE-1)..0; a hash of -5 gives 2147483642, which becomes -2147483642. The
        // same path always maps to the same id, while different paths can still collide.
        val id = -Math.floorMod(this.hashCode(), Int.MAX_VALUE)

        LogWrapper.info(TAG, "generateEffectId: $id, target=$this")
        return id
    }
}
