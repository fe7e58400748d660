/*
 * Sorts each Wi-Fi ping time into weak or good and reports the verdict through notifyWifiStatus,
 * and keeps a short window of cellular times to compare against. checkWeakNetPerformance is the
 * entry point: under the object monitor it drops the first three samples after construction or
 * reset and sends weak pings to checkWeakNetwork. Any other ping replays a short weak run, clears
 * it, checks for recovery, then feeds the sliding window that sets mDynamicThreshold. Cellular
 * samples arrive through addCellularPingTime under a separate write lock, and cellularBetterWifi
 * compares the two averages.
 */
package com.yy.fastnet.persist

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import tv.athena.klog.api.KLog

private const val TAG = "FastNet-NetSpeedDetector"

// stdDevTimes 控制临界值的参数, 默认为2.5, 值变大则减少往 Wifi 或者蜂窝切换的概率
private const val stdDevTimes = 2.5

// 判断当前是不是弱网的固定阈值
private const val WEAK_NETWORK_THRESHOLD = 10_000

// 前几个包丢弃
private const val DISCARD_NUMBER = 3

// 固定判断是不是好网的阈值
private const val WELL_NETWORK_THRESHOLD = 200
// 窗口大小
private const val SLIDE_WINDOW_SIZE = 10
// 最近几次时间的窗口大小
private const val mUseTimeWindow = 3

class NetSpeedDetector(private val mEnableCalcThreshold: Boolean,
                       private val notifyWifiStatus: (well: Boolean) -> Unit){

    // 滑动窗口存放10次PING的结果
    private val mPingTimeQueue by lazy {ArrayBlockingQueue<Long>(SLIDE_WINDOW_SIZE + 2)}
    /**
     * The running sum and sum of squares are updated on every offer and poll, so the mean and
     * variance need no loop over the queue.
     */
    private var mSum : Double = 0.0
    private var mSumSquares : Double = 0.0
    /**
     * This stays at the default until the window first fills; clearSlideWindow leaves it
     * unchanged, so the last computed threshold outlives a cleared window.
     */
    private var mDynamicThreshold : Long  = defaultDynamicThreshold()
    private var mWeakNetworkTimeSum : Long = 0L
    private var mWeakNetworkTimeAverage : Long = 0L
    private var mDiscardTimes = 0

    // 蜂窝网络时间波动，蜂窝网络总和
    private var mCellularNetworkTimeSum : Long = 0L
    // 蜂窝网络平均值
    private var mCellularNetworkTimeAverage : Long = 0L


    private val mLastWeakNetworkTime by lazy {
        ArrayBlockingQueue<Long>(mUseTimeWindow + 2)
    }
    private val mLastWellNetworkTime by lazy {
        ArrayBlockingQueue<Long>(mUseTimeWindow + 2)
    }
    private val mLastCellularNetworkTime by lazy {
        ArrayBlockingQueue<Long>(mUseTimeWindow + 2)
    }

    private val rwWellNetworkDataLock = ReentrantReadWriteLock()
    private val wWellNetworkDataLock = rwWellNetworkDataLock.writeLock()
    private val rWellNetworkDataLock = rwWellNetworkDataLock.readLock()


    /**
     * The default is the larger of 200 and 2.5 times the speed limit; a limit of 100 would give
     * 250.
     */
    private fun defaultDynamicThreshold() =
            WELL_NETWORK_THRESHOLD.toLong().coerceAtLeast((FNProxyOption.WEAK_NET_SPEED_LIMIT * stdDevTimes).toLong())

    private fun clearSlideWindow() {
        if (mPingTimeQueue.size > 0) {
            mSum = 0.0
            mSumSquares = 0.0
            mPingTimeQueue.clear()
        }
    }

    private fun clearWeakNetworkData() {
        if (mLastWeakNetworkTime.size > 0) {
            mWeakNetworkTimeSum = 0L
            mWeakNetworkTimeAverage = 0L
            mLastWeakNetworkTime.clear()
        }
    }

    private fun clearWellNetworkData() {
        if (mLastWellNetworkTime.size > 0) {
            mLastWellNetworkTime.clear()
        }
    }

    private fun clearCellularNetworkData() {
        wWellNetworkDataLock.withLock {
            if (mLastCellularNetworkTime.size > 0) {
                mCellularNetworkTimeSum = 0L
                mCellularNetworkTimeAverage = 0L
                mLastCellularNetworkTime.clear()
            }
        }

    }

    private fun checkWeakNetwork(pingTime: Long) {
        KLog.i(TAG, "[checkWeakNetwork] pingTime=$pingTime")
        mLastWeakNetworkTime.offer(pingTime)
        mWeakNetworkTimeSum += pingTime
        // The window keeps at most three weak times, so a fourth time pushes out the oldest and
        // removes it from the sum.
        if (mLastWeakNetworkTime.size > mUseTimeWindow) {
            mWeakNetworkTimeSum -= mLastWeakNetworkTime.poll() ?: 0L
        }

        // Weak is reported after three weak samples, or at once for a single ping of 10000 or
        // more.
        if (mLastWeakNetworkTime.size >= mUseTimeWindow || (pingTime >= WEAK_NETWORK_THRESHOLD && mLastWeakNetworkTime.size >= 1)) {

            // The divisor is the current size (1 to 3), so a lone 12000 gives an average of 12000.
            mWeakNetworkTimeAverage = mWeakNetworkTimeSum / mLastWeakNetworkTime.size
            notifyWifiStatus(false)
            // 网络变差后，清空好网的数据和窗口数据
            clearWellNetworkData()
            clearSlideWindow()
        }
    }

    private fun addPingTimeAndCalcThreshold(pingTime: Long) {

        // Values judged weak by the current threshold never enter the window.
        if (weakPingTime(pingTime)) {
            return
        }

        mPingTimeQueue.offer(pingTime)
        mSum += pingTime
        mSumSquares += pingTime * pingTime

        if (mPingTimeQueue.size >= SLIDE_WINDOW_SIZE) {
            if (mPingTimeQueue.size > SLIDE_WINDOW_SIZE) {
                val oldest = mPingTimeQueue.poll()
                mSum -= oldest!!
                mSumSquares -= oldest * oldest
            }

            // With pings alternating 100 and 300, the mean is 200 and the variance is (500000 -
            // 400000) / 9 ≈ 11111, so stdDev ≈ 105.4. The threshold is then max(200, max(200,
            // 263.5) + 200) = 463.
            val mean = mSum / SLIDE_WINDOW_SIZE
            val variance = (mSumSquares - mean * mean * SLIDE_WINDOW_SIZE) / (SLIDE_WINDOW_SIZE - 1)
            // abs keeps sqrt from returning NaN if rounding makes the variance slightly negative.
            val stdDev = sqrt(abs(variance))

            mDynamicThreshold = WELL_NETWORK_THRESHOLD.toLong().coerceAtLeast((max(mean, stdDevTimes * stdDev) + mean).toLong())
            KLog.i(TAG, "[addPingTimeAndCalcThreshold] mSum: $mSum, mSumSquares: $mSumSquares, variance: $variance")
            KLog.i(TAG, "[addPingTimeAndCalcThreshold] mean: $mean, stdDev: $stdDev, mDynamicThreshold: $mDynamicThreshold")
        }
    }

    private fun addLastWeakTimeAndCalcThreadhost() {
        if (!mEnableCalcThreshold) {
            return
        }
        // Only a weak run shorter than the three-sample window is replayed.
        if (mLastWeakNetworkTime.size in 1..2) {// 模拟添加入弱网的最后2个时间

            mLastWeakNetworkTime.forEach {
                addPingTimeAndCalcThreshold(it)
            }

        }

    }

    private fun checkWellNetwork(pingTime: Long) {
        KLog.i(TAG, "[checkWellNetwork] pingTime=$pingTime, ${mPingTimeQueue.size}")
        // A ping is a good candidate if it is below the fixed speed limit, or below the dynamic
        // threshold once the window is full.
        if (pingTime < FNProxyOption.WEAK_NET_SPEED_LIMIT
                || (pingTime < mDynamicThreshold && mPingTimeQueue.size == SLIDE_WINDOW_SIZE)) {
            mLastWellNetworkTime.offer(pingTime)
            if (mLastWellNetworkTime.size > mUseTimeWindow) {
                mLastWellNetworkTime.poll()
            }
            // Good is reported once three candidates accumulate, or at once for a ping under 200.
            if (mLastWellNetworkTime.size >= mUseTimeWindow || pingTime < WELL_NETWORK_THRESHOLD) {
                notifyWifiStatus(true)
            }
        }
    }

    /**
     * 判断当前网络环境是否是弱网
     */
    internal fun checkWeakNetPerformance(pingTime: Long): Boolean {
        KLog.i(TAG, "[checkWeakNetPerformance] mEnableCalcThreshold: $mEnableCalcThreshold, pingTime=$pingTime, mDynamicThreshold=$mDynamicThreshold")
        val nanotime = System.nanoTime()
        synchronized(this) {
            // 丢弃前3次的时间
            if (mPingTimeQueue.isEmpty() && mDiscardTimes < DISCARD_NUMBER) {
                KLog.info(TAG, "[checkWeakNetPerformance] mDiscardTimes: $mDiscardTimes")
                mDiscardTimes++
                return false
            }

            // A weak sample returns true and never reaches the window.
            if (weakPingTime(pingTime)) {
                checkWeakNetwork(pingTime)
                return true
            }

            // 弱网的最后数据模拟添加，然后清空弱网数据
            addLastWeakTimeAndCalcThreadhost()
            // Zeroing the weak average makes needActivateSendWifiPing true again and
            // cellularBetterWifi false.
            clearWeakNetworkData()

            // checkWellNetwork must see the window size before this ping is added.
            checkWellNetwork(pingTime)
            addPingTimeAndCalcThreshold(pingTime)
        }
        KLog.i(TAG, "[checkWeakNetPerformance] eclipse ${"nanoTime: "}${System.nanoTime() - nanotime}")
        return false
    }

    /**
     * A ping is weak if it is 10000 or more, or above both the dynamic threshold and the speed
     * limit.
     */
    private fun weakPingTime(pingTime: Long)= pingTime >= WEAK_NETWORK_THRESHOLD
            || (pingTime > mDynamicThreshold
                && pingTime > FNProxyOption.WEAK_NET_SPEED_LIMIT)


    fun needActivateSendCellularPing() : Boolean {
        rWellNetworkDataLock.withLock {
            // Returns true until three cellular samples are held.
            return mLastCellularNetworkTime.size < mUseTimeWindow
        }
    }

    fun needActivateSendWifiPing() : Boolean {
        return mWeakNetworkTimeAverage == 0L
    }

    fun addCellularPingTime(pingTime : Long){
        KLog.i(TAG, "[addCellularPingTime] pingTime=$pingTime")
        // A very slow cellular ping reports Wi-Fi as good before the time is recorded.
        if (pingTime >= WEAK_NETWORK_THRESHOLD){
            KLog.info(TAG, "[addCellularPingTime] pingTime more than WEAK_NETWORK_THRESHOLD=$pingTime")
            notifyWifiStatus(true)
        }

        wWellNetworkDataLock.withLock {
            mLastCellularNetworkTime.offer(pingTime)
            mCellularNetworkTimeSum += pingTime
            if (mUseTimeWindow < mLastCellularNetworkTime.size) {
                mCellularNetworkTimeSum -= mLastCellularNetworkTime.poll() ?: 0L
            }

            if (mUseTimeWindow <= mLastCellularNetworkTime.size) {
                // The divisor is fixed at three, and the average is only set once the window is
                // full.
                mCellularNetworkTimeAverage = mCellularNetworkTimeSum / mUseTimeWindow
            }
        }
    }

    fun closeCellularChannel(){
        clearCellularNetworkData()
    }

    fun cellularBetterWifi() : Boolean{
        // Cellular wins only when its average exists and beats the weak Wi-Fi average. With
        // openCellularDynamic on, a cellular average at or above the default threshold is
        // rejected.
        return mCellularNetworkTimeAverage != 0L && mCellularNetworkTimeAverage < mWeakNetworkTimeAverage && !(FNProxyOption.openCellularDynamic && mCellularNetworkTimeAverage >= defaultDynamicThreshold())
    }

    fun reset(){
        KLog.info(TAG, "[reset]")
        synchronized(this) {
            mDiscardTimes = 0
            clearSlideWindow()
            clearWeakNetworkData()
            clearWellNetworkData()
        }
        // This runs outside the monitor because it takes its own write lock.
        clearCellularNetworkData()

    }
}
