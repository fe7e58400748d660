/*
 * Times the span between start and stop calls with the wall clock and stores each result in a
 * fixed array of count slots. When the array is full, it logs the average with the min and max of
 * that batch, then starts a new batch.
 */
package tv.athena.live.videoeffect.api.util

/**
 * 类似于平均值，输出对应的结果是多少
 *
 */
internal class AverageTimeCalculator(private val count:Int, private val logTag:String, private val logMsg:String) {
    private var minTime:Long = -1
    private var maxTime:Long = -1
    private var startTime:Long = 0
    private var index:Int = 0
    private val times = LongArray(count)

    fun start(){
        startTime = System.currentTimeMillis()
    }

    fun stop(){
        // A negative span, for example after the clock moves back, is dropped and not counted.
        val time = System.currentTimeMillis() - startTime
        if(time < 0){
            return
        }
        if(minTime < 0 || time < minTime){
            minTime = time
        }
        if(maxTime < 0 || time > maxTime){
            maxTime = time
        }
        times[index++] = time
        if(index >= count){
            logAverage()
            index = 0
            minTime = -1
            maxTime = -1
        }
    }

    private fun logAverage(){
        var t:Long = 0
        times.forEach { i -> t+= i }
        // Integer division: with count 3 and times 10, 11 and 13 ms, 34 / 3 logs 11 ms.
        val average = t / count
        LogWrapper.logInfo(logTag, "calculateAverage: $logMsg, use $average ms, min=$minTime, max=$maxTime, count=$count")
    }
}
