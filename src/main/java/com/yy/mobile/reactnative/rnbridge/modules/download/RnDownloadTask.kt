/*
 * Download task handed to the React Native bridge. It holds an executor chain and the JS promises
 * waiting for the result. run marks the task started and hands it to the executor. The completion
 * and error callbacks then settle every registered promise with a path or a rejection. As a
 * Parcelable, writeToParcel and the Parcel constructor must keep the same field order. executor,
 * bizType and the listeners are not written to the parcel.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import android.os.Parcel
import android.os.Parcelable
import com.facebook.react.bridge.Promise
import com.yy.mobile.reactnative.utils.CompatUtils
import com.yy.mobile.reactnative.utils.RLog
import java.util.Collections

class RnDownloadTask : AbsDownloadTask, Parcelable {

    companion object {

        private const val TAG = "RnDownloadTask"

        @JvmField
        val CREATOR: Parcelable.Creator<RnDownloadTask> =
            object : Parcelable.Creator<RnDownloadTask> {
                override fun createFromParcel(parcel: Parcel): RnDownloadTask {
                    return RnDownloadTask(parcel)
                }

                override fun newArray(size: Int): Array<RnDownloadTask?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Must be set before run. While it is null, run only calls start.
     */
    var executor: TaskExecutor? = null

    var bizType: String = ""

    /**
     * The list is synchronized because addListener may run while the callbacks read it. The
     * callbacks copy it under its lock before iterating.
     */
    val listener = Collections.synchronizedList(mutableListOf<Promise>())

    constructor(s: String, savePath: String, saveFileName: String) : super(s, savePath, saveFileName)

    /**
     * Reads fields in exactly the order writeToParcel writes them. Null strings become "".
     */
    constructor(parcel: Parcel) : super(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
        progress = parcel.readLong()
        state = parcel.readInt()
        priority = parcel.readInt()
        extras = parcel.readString() ?: ""
        taskId = parcel.readLong()
        needUnZip = parcel.readBoolean()
    }

    /**
     * start
     */
    override suspend fun run() {
        start()
        // The Boolean? result is not used here.
        executor?.execute(this)
    }

    /**
     * addListener
     */
    fun addListener(promise: Promise) {
        RLog.debug(TAG, "addListener")
        listener.add(promise)
    }

    override fun onDownTaskComplete() {
        var completeValue: String? = null
        // Resolves with the unzip folder only when CompatUtils.enabled, needUnZip and a non-null
        // unzipPath all hold. Otherwise it uses file.absolutePath.
        if (CompatUtils.enabled && needUnZip && unzipPath != null) {
            completeValue = unzipPath
        }
        if (completeValue == null) {
            completeValue = file.absolutePath
        }

        val size = listener.size
        RLog.info(TAG, "onDownTaskComplete $url <--> $completeValue, size: $size")
        // The snapshot lets promises resolve without holding the lock, and avoids concurrent
        // modification from addListener.
        for (l: Promise in synchronized(listener) { listener.toList() }) {
            l.resolve(completeValue)
        }
    }

    /**
     * A cancelled task leaves its promises unsettled.
     */
    override fun onDownTaskCancel() {
    }

    override fun onDownTaskError() {
        RLog.info(TAG, "onDownTaskError url: $url")
        for (l: Promise in synchronized(listener) { listener.toList() }) {
            // Each waiting promise is rejected with code "-1".
            l.reject("-1", "下载失败")
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.url)
        parcel.writeString(this.savePath)
        parcel.writeString(this.saveFileName)
        parcel.writeLong(progress)
        parcel.writeInt(state)
        parcel.writeInt(priority)
        parcel.writeString(extras)
        parcel.writeLong(taskId)
        parcel.writeBoolean(needUnZip)
    }

    /**
     * Progress, priority and extras are not shown.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DownloadTask{")
            .append("taskId: ").append(taskId)
            .append(", bizType: ").append(bizType)
            .append(", state: ").append(state)
            .append(", url: ").append(url)
            .append(", dir: ").append(savePath)
            .append(", name: ").append(saveFileName)
            .append("}");
        return sb.toString()
    }
}
