/*
 * Keeps a free list of reusable log message holders that is shared across threads. obtain pops the
 * head of a singly linked list under one lock, or builds a new instance when the list is empty.
 * recycle resets the fields listed in clear and pushes the instance back while fewer than 50 are
 * pooled. Callers fill the fields between the two calls and should stop using an instance once it
 * is recycled, since obtain may already have handed it out again.
 */
package tv.athena.klog.hide.util

import java.util.concurrent.locks.ReentrantLock

import tv.athena.klog.api.IKLogFlush

internal class BundleMessage {

    companion object {
        /**
         * One lock guards both pool and poolSize, so each pop or push changes the head and the
         * count together.
         */
        private val poolLock = ReentrantLock()

        private var pool: BundleMessage? = null

        private var poolSize = 0

        /**
         * 获取一个空的对象
         */
        fun obtain(): BundleMessage {
            poolLock.lock()
            try {
                // Pops the head and clears its next link, so the returned object holds no
                // reference into the remaining free list.
                pool?.let {
                    pool = it.next
                    it.next = null
                    poolSize--
                    return it
                }
            } finally {
                poolLock.unlock()
            }
            return BundleMessage()
        }
    }

    private val defaultCount = 1

    var level = 0

    var pid = 0

    var tag = ""

    var msg: String = ""

    var fileName: String = ""

    var funcName: String = ""

    var line: Int = 0

    var tid: Int = 0

    var mainTid: Int = 0

    var type = 0

    var format: String = ""

    var logDir: String = ""

    var mmapDir: String = ""

    var namePrefix: String = ""

    var publicKey: String = ""

    var fileMaxSize = 0

    var useConsoleLog = false

    var timeZone = 0

    var count: Int = 0

    var depth: Int = 0

    var forceFlush = false

    var stackDepth = 0

    var threadName: String = ""

    var stackTrace: String = ""

    var extra: String = ""

    var className: String = ""

    var flushCallback: IKLogFlush? = null

    var prefix: String = ""

    var args: Array<out Any?> = arrayOf("")

    internal var seq = 0

    internal var isEnabled = false

    /**
     * Link to the following free instance, set only while this object sits in the pool.
     */
    internal var next: BundleMessage? = null

    private val maxPoolSize = 50

    /**
     * 回收
     */
    fun recycle() {
        clear()

        poolLock.lock()
        try {
            // Once 50 instances are pooled, a recycled object is not linked and is left for
            // garbage collection.
            if (poolSize < maxPoolSize) {
                next = pool
                pool = this
                poolSize++
            }
        } finally {
            poolLock.unlock()
        }
    }

    private fun clear() {
        pid = 0
        tag = ""
        msg = ""
        fileName = ""
        funcName = ""
        line = 0
        tid = 0
        mainTid = 0
        type = 0
        format = ""
        count = 0
        depth = 0
        forceFlush = false
        stackDepth = 0
        threadName = ""
        stackTrace = ""
        extra = ""
        className = ""
        flushCallback = null
        prefix = ""
        args = arrayOf("")
        isEnabled = false
    }
}
