/*
 * Tracks in-flight CronetJob instances by trace id and cancels those that run past their wait
 * time. A timer thread checks for expired jobs once a second. addJob also makes room before
 * inserting: it drops expired jobs, then drops the earliest-added job if 32 or more remain. All
 * map access happens under mCronetJobLock. Cancelling a job always cancels its connection; an
 * FNNetJob also gets a 409 failure callback and has its coroutine job cancelled.
 */
package com.yy.fastnet.cronetjob

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CancellationException
import tv.athena.klog.api.KLog

internal object CronetJobManager {

    private const val TAG = "FastNet-CronetJobManager"
    /**
     * This cap is checked before each insert, first by dropping expired jobs and then by evicting
     * the earliest-added one.
     */
    private const val MAX_PING_JOB_SIZE = 32

    /**
     * This is an insertion-ordered LinkedHashMap, so its first entry is the earliest trace id
     * still held; it is only touched under mCronetJobLock.
     */
    private val mCronetJobQueue = mutableMapOf<String, CronetJob>()
    private val mTimer = Timer("CronetJobWatch")
    private val mCronetJobLock = Any()

    init {
        // The timer runs on its own single thread, starting immediately and then every 1000 ms,
        // and takes the lock so it cannot interleave with addJob or removeJob.
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                scheduleCheckTimeOutJob()
            }
        }, 0, 1000)
    }

    // 有可能一定超时才终止, 这个时候要把数据给返回, 然后才cancel 这个 job
    private fun CronetJob.cancel() {
        KLog.info(TAG, "cancel job traceID: $traceId")
        val messageException = "exception: traceId=$traceId, request is time out"
        // The connection is cancelled for every job type; only FNNetJob also gets the failure
        // callback and the CancellationException.
        connect.cancel()

        if (this is FNNetJob) {
            this.callback?.onFail(409, "traceId=$traceId, request is time out")
            this.job.cancel(CancellationException(messageException))
        } else {
            KLog.info(TAG, "this job type have not support")
        }
    }

    private fun cancelUselessJob(traceIds : List<String>) {
        traceIds.forEach {
            // Removing the job before cancelling it means a later removeJob for this id returns
            // null; ids already gone give null and are skipped.
            val job = mCronetJobQueue.remove(it)
            KLog.debug(TAG, "exception: traceId=$it, request is time out")
            job?.cancel()
        }
    }

    private fun checkFastNetJob() {
        if (moreThanMaxJobSize()) {
            dealWithTimeOutJob()
        }
        if (moreThanMaxJobSize()) {
            // For example, with 32 live jobs and none expired, the earliest-added job is evicted,
            // so inserting the new one brings the count back to 32.
            val firstJob = mCronetJobQueue.entries.firstOrNull()
            if (firstJob != null) {
                KLog.info(TAG, "checkPingJobLists remove job traceId: ${firstJob.key}")
                mCronetJobQueue.remove(firstJob.key)
            }
            firstJob?.value?.cancel()
        }
    }

    /**
     * 找出超时的 Job, 并 cancel 它们
     */
    private fun dealWithTimeOutJob() {
        // Ids are collected first and removed afterwards because removing entries while iterating
        // the map would throw.
        val deleteList = mutableListOf<String>()
        val current = System.currentTimeMillis()
        val beforeSize = mCronetJobQueue.size
        mCronetJobQueue.forEach {
            // For example, a job started at 1000 with a 5000 ms limit expires at 6000, because
            // 6000 - 1000 >= 5000.
            if (current - it.value.startTime >= it.value.maxWaitMilliTime) {
                deleteList.add(it.key)
            }
        }

        if (deleteList.size > 0) {
            KLog.info(TAG, "dealWithTimeOutJob mCronetJobQueue: $beforeSize,deleteList: ${deleteList.size}")
            cancelUselessJob(deleteList)
        }
    }

    private fun moreThanMaxJobSize() : Boolean = mCronetJobQueue.size >= MAX_PING_JOB_SIZE

    private fun scheduleCheckTimeOutJob() {
        synchronized(mCronetJobLock) {
            dealWithTimeOutJob()
        }
    }

    fun addJob(traceId: String, job: CronetJob) {

        synchronized(mCronetJobLock) {
            KLog.info(TAG, "addJob traceId: $traceId")
            // Re-adding an existing traceId overwrites the old job without cancelling it.
            checkFastNetJob()
            mCronetJobQueue[traceId] = job
        }
    }

    fun removeJob(traceId: String) : CronetJob? {
        synchronized(mCronetJobLock) {
            KLog.info(TAG, "removeJob traceId: $traceId")
            // This returns null if a timeout or eviction already removed the job.
            return mCronetJobQueue.remove(traceId)
        }
    }
}
