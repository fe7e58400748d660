/*
 * Runs throttled object detection over frame data, keeps one ThingsInfo per detected object type
 * and delivers the current set to a listener. onFrameData returns early unless the processor is
 * enabled and intervalSecond (default 5 s) has passed. It then calls updateThingsMap to reconcile
 * the map with the frame: types seen are updated in place or added, and types not seen are
 * removed. enableIdentify sets the local flag at once and posts the engine add or remove. The
 * interval gates frames only locally and is never pushed to the engine.
 */
package tv.athena.live.videoeffect.api.identifier.things

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.CountTrigger
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import kotlin.math.min

class ThingsIdentifierImpl(private val engine: BaseVideoEffectEngine) :
    AbsIdentifyProcessor(engine), IThingsIdentifier {

    companion object {
        private const val TAG = "ThingsIdentifierImpl"
        private const val DEFAULT_INTERVAL_SECOND = 5.0

        private fun applyEnableIdentifyTask(enable: Boolean, processor: ThingsIdentifierImpl) {
            applyEnableIdentify(enable, processor)
        }

        private fun applyEnableIdentify(enable: Boolean, processor: ThingsIdentifierImpl) {
            if (enable) {
                processor.engine.addIdentifyProcessor(processor)
            } else {
                processor.engine.removeIdentifyProcessor(processor)
            }
        }
    }

    private var listener: ThingsIdentifierListener? = null

    @Volatile
    private var enabled = false

    /**
     * Set after each accepted pass; starting from 0, the first enabled frame passes.
     */
    private var lastIdentifyTime = 0L

    /**
     * Keyed by type, so two objects of the same type in one frame share one entry, and the later
     * object's geometry wins.
     */
    private val thingsMap = HashMap<Int,ThingsInfo>()
    /**
     * Types seen in the current frame; cleared at the start of each update and then used by the
     * removal pass.
     */
    private val currentTypes = HashSet<Int>()

    private var intervalSecond = DEFAULT_INTERVAL_SECOND

    private val logTrigger = CountTrigger(60)

    private fun updateThingsMap(objectDetectionFrameDataArr: OrangeFilter.OFPObjectDetectionFrameDataArr) {
        //数组返回的个数
        val objectCount = objectDetectionFrameDataArr.objectCount
        currentTypes.clear()

        //具体数据
        val objecItemArr = objectDetectionFrameDataArr.objecItemArr

        objecItemArr?.run {
            // Bounded by both the reported count and the real array length, e.g. objectCount 5
            // with an array of 3 reads 3 items. Null items are skipped and count as not seen.
            val count = min(objectCount,objecItemArr.size)
            for (i in 0 until count) {
                val objecItem = objecItemArr[i]
                objecItem ?: continue

                currentTypes.add(objecItem.type)

                // Existing entries are changed in place, so ThingsInfo objects already handed to
                // the listener change too.
                thingsMap[objecItem.type]?.run {//遍历中更新已经存在的对象
                    width = objecItem.width
                    height = objecItem.height
                    x = objecItem.x
                    y = objecItem.y
                }?: run {//遍历中加入新的检测出的物品
                    val thingsInfo = ThingsInfo(objecItem.type,objecItem.x,objecItem.y,objecItem.width,objecItem.height)
                    thingsMap[objecItem.type] = thingsInfo
                    LogWrapper.logError(TAG, "updateThingsMap add key:${objecItem.type}, value:$thingsInfo")
                }
            }
        }

        //遍历结束后移除已经不存在的key
        val iterator = thingsMap.entries.iterator()
        // The iterator lets entries be removed during traversal. If objecItemArr is null,
        // currentTypes stays empty and every entry is removed.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!currentTypes.contains(entry.key)) {
                LogWrapper.logError(TAG, "updateThingsMap remove key:${entry.key}, value:${entry.value}")
                iterator.remove()
            }
        }
    }

    override fun getIdentifyType() = 262144

    override fun onFrameData(frameData: OrangeFilter.OFP_FrameData) {
        // The interval is read on every frame, so a new value from setIdentifyInterval applies on
        // the next frame; e.g. 5.0 means 5000 ms between passes.
        if (!enabled || (System.currentTimeMillis() - lastIdentifyTime).toDouble() < intervalSecond * 1000) {
            return
        }
        val objectDetectionFrameDataArr = frameData.objectDetectDataArr

        //已存在的物品对象只更新SDK返回的长宽xy
        updateThingsMap(objectDetectionFrameDataArr)

        // Each pass builds a new list, but its elements are the live map values.
        val thingsInfoList = thingsMap.values.toList()
        // Taken after the update, so the gap is measured from the end of the previous pass.
        lastIdentifyTime = System.currentTimeMillis()

        if (logTrigger.isTrigger()) {
            LogWrapper.logError(TAG, "identifyOnFrame: thingsInfoList.size=${thingsInfoList.size}")
        }

        listener?.onIdentifyThings(thingsInfoList)
    }

    override fun enableIdentify(enable: Boolean) {
        LogWrapper.logError(TAG, "setEnableIdentify from $enabled to $enable")
        // Frame gating changes immediately; engine registration changes when the posted Runnable
        // runs.
        enabled = enable
        postOperation(
            buildKey(TAG, "enableIdentify"),
            Runnable {
                applyEnableIdentifyTask(enable, this)
            }
        )
    }

    fun getEngine() = engine

    override fun isEnableIdentify() = enabled

    override fun setIdentifyInterval(intervalSecond: Double) {
        LogWrapper.logError(TAG, "setIdentifyInterval intervalSecond $intervalSecond")
        // Unlike enableIdentify, nothing is posted; only the local gate changes.
        this.intervalSecond = intervalSecond
    }

    override fun setThingsIdentifyListener(listener: ThingsIdentifierListener?) {
        LogWrapper.logError(TAG, "setThingsIdentifyListener listener:$listener")
        this.listener = listener
    }

}
