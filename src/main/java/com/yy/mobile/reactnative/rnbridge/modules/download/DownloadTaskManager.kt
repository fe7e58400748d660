/*
 * Queues download requests coming from the bridge, and parks any request whose URL is already in
 * taskList in a waiting list until that task finishes. downloadByParam and downloadFile build or
 * reuse a task under the taskList lock, attach the caller's promise, and either park it or pass it
 * to enqueueTask; tryDoWork then hands the engine the next eligible task while its active count is
 * below maxTask. The engine callbacks remove or reset the finished task, promote waiting tasks for
 * the same URL and call tryDoWork again. Bundle-update start and error events suspend and resume
 * "PreDownload" tasks through a shared counter, so nested suspends need the same number of
 * resumes.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.facebook.react.bridge.Promise
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUpdateListener
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.utils.RLog
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

class DownloadTaskManager(
    private val cache: LocalCache,
    private val engine: DownloadEngine,
    private val maxTask: Int = 5
) : DownloadEngine.DownloadCallback, BundleUpdateListener {

    companion object {
        private const val LOG_TAG = "DownloadTaskManager"
    }

    /**
     * Counts outstanding suspend calls; only the change from 0 to 1 pauses tasks and only the
     * return to 0 resumes them, so two suspends followed by one resume leave tasks paused.
     */
    private val suspendCount = AtomicInteger(0)

    //同一 url 正在下载时, 等待复用其结果的任务
    private val waitingTaskList = mutableListOf<RnDownloadTask>()

    /**
     * Kept in descending priority order by enqueueTask, and also used as the lock for every change
     * to the queue and the waiting list.
     */
    private val taskList = LinkedList<RnDownloadTask>()

    init {
        RLog.info(LOG_TAG, "DownloadTaskManager init hash: ${hashCode()}")
        // Registering here makes onStart and onError fire for bundle updates; release unregisters.
        YYRnBundleParser.addBundleUpdateListener(this)
    }

    /**
     * bizType picks the per-type limit in bizTaskLimits and decides which tasks suspend and resume
     * touch.
     */
    data class DownloadTaskParam(val url: String, val dir: String,
                            val name: String, val promise: Promise) {
        var needUnZip: Boolean = false
        var priority: Int = 0
        var bizType: String = "Normal"
    }

    //控制业务类型和任务的处理数
    private val bizTaskLimits = mutableMapOf<String,Int>()

    private fun createTask(url: String, path: String, fileName: String): RnDownloadTask {
        return RnDownloadTask(url, path, fileName)
    }

    /**
     * When another task for the same URL is already in taskList, the chain copies that task's file
     * instead of downloading; otherwise each outer executor wraps the HTTP download executor.
     */
    private fun createExecutor(task: AbsDownloadTask): TaskExecutor {
        val execTask = findTaskByUrl(task.url)
        return if (execTask != null) {
            DoneTaskExecutor(DownloadReportExecutor(CopyFileExecutor(execTask.file)))
        } else {
            DoneTaskExecutor(
                DownloadReportExecutor(
                    LocalStorageExecutor(
                        PreDownloadExecutor(HttpDownloaderExecutor(), cache)
                    )
                )
            )
        }
    }

    private fun enqueueTask(task: RnDownloadTask) {
        // Only idle tasks are queued; a task already running is logged and left alone.
        if (!task.isTaskIdle()) {
            RLog.info(LOG_TAG, "task is downloading task: $task")
            return
        }
        // A PreDownload task that arrives while suspended is still queued but paused, so
        // pickNextTask skips it until resume.
        if (isSuspended() && task.bizType == "PreDownload") {
            task.pause()
            RLog.info(LOG_TAG, "suspend new download task $task")
        }
        taskList.add(task)
        // Stable sort by descending priority, e.g. priorities 0, 5, 0 become 5, 0, 0, with the two
        // zeros keeping their arrival order.
        if (taskList.size > 1) {
            taskList.sortWith(Comparator { t1, t2 -> t2.priority compareTo t1.priority })
        }
        tryDoWork()
    }

    /**
     * Walks tasks in priority order, counting busy tasks per bizType, and returns the first idle,
     * unpaused task whose type has no limit or fewer busy tasks counted so far. Example: with a
     * PreDownload limit of 1 and the list [busy PreDownload, idle PreDownload, idle Normal], the
     * count reaches 1 at the second task, the loop breaks and null is returned.
     */
    private fun pickNextTask(): RnDownloadTask? {
        val bizEffectives = mutableMapOf<String,Int>()
        for (task in taskList) {
            val bizType = task.bizType
            var num = bizEffectives[bizType] ?: 0
            if (task.isPause() || task.isTaskIdle()) {
                if (!task.isPause()) {
                    val limit = bizTaskLimits[bizType]
                    if (limit == null) {
                        return task
                    } else {
                        if (num < limit) {
                            return task
                        } else {
                            break
                        }
                    }
                }
                continue
            }
            bizEffectives[bizType] = num + 1
        }
        return null
    }

    /**
     * A request matching url, path and file name reuses that task; otherwise the executor is
     * chosen now, from what taskList holds at request time.
     */
    private fun obtainTask(url: String, path: String, fileName: String): RnDownloadTask {
        val task = findTaskByAll(url, path, fileName)
        return task ?: RnDownloadTask(url, path, fileName).apply {
            callback = this@DownloadTaskManager
            executor = createExecutor(this)
        }
    }

    private fun findTaskByAll(url: String, path: String, fileName: String): RnDownloadTask? {
        return taskList.firstOrNull { it.match(url, path, fileName) }
    }

    private fun findTaskByUrlAndPath(url: String, path: String): RnDownloadTask? {
        return taskList.firstOrNull { it.match(url) }
    }

    private fun findTaskByUrl(url: String): RnDownloadTask? {
        return taskList.firstOrNull { it.match(url) }
    }

    private fun isUrlDownloading(url: String): Boolean {
        return taskList.any { it.match(url) }
    }

    private fun isSuspended(): Boolean {
        return suspendCount.get() > 0
    }

    private fun hasDuplicateTask(task: AbsDownloadTask): Boolean {
        return taskList.any { it.match(task) }
    }

    /**
     * Submits at most one task per call, so each completion callback calls it again to refill free
     * slots.
     */
    private fun tryDoWork() {
        if (!engine.isActive()) {
            return
        }
        val execNum = engine.getActiveCount()
        RLog.info(LOG_TAG, "tryDoWork num: $execNum, maxTask: $maxTask, size: ${taskList.size}")
        if (taskList.isEmpty()) {
            RLog.info(LOG_TAG, "download completion...")
            return
        }
        if (execNum >= maxTask) {
            RLog.info(LOG_TAG, "exceed capability maxTask: $maxTask, just waiting...")
            return
        }
        val nextTask = pickNextTask()
        if (null != nextTask) {
            engine.submit(nextTask)
        }
    }

    override fun onStart(data: RnBundleInfo) {
        suspend("PreDownload")
    }

    override fun onError(code: Int, data: RnBundleInfo) {
        resume("PreDownload")
    }

    /**
     * The executor is rebuilt before the task is added, so the first waiting task gets the
     * download chain and later ones find it in taskList and get the copy chain.
     */
    override fun onFailure(task: AbsDownloadTask) {
        RLog.error(LOG_TAG, "onDownloadFail $task")
        synchronized(taskList) {
            task.error()
            taskList.remove(task)
            // The first waiting task for this url moves into taskList without enqueueTask and
            // downloads again; the others keep waiting and copy its file.
            val reuseTasks = waitingTaskList.filter {
                it.match(task.url)
            }
            reuseTasks.forEachIndexed { index, waiting ->
                waiting.executor = createExecutor(waiting)
                if (index == 0) {
                    RLog.info(LOG_TAG, "try to download reuse task: $waiting")
                    taskList.add(waiting)
                    waitingTaskList.remove(waiting)
                }
            }
            tryDoWork()
        }
    }

    /**
     * PreDownload tasks cancelled by suspend become paused so resume can restart them; when not
     * suspended the task goes back to init and the queue is retried at once.
     */
    override fun onCancel(task: AbsDownloadTask) {
        RLog.info(LOG_TAG, "onDownloadCancel $task")
        synchronized(taskList) {
            val rnTask = task as RnDownloadTask
            if (rnTask.bizType == "PreDownload") {
                //调用完cancel 需要立即try
                rnTask.updateToPause()
            } else {
                rnTask.updateState(AbsDownloadTask.STATE_INIT)
            }
            if (!isSuspended()) {
                rnTask.updateState(AbsDownloadTask.STATE_INIT)
                RLog.info(LOG_TAG, "tryDoWork immediately after download cancel!")
                tryDoWork()
            }
        }
    }

    /**
     * Every waiting task for this URL is appended without re-sorting and keeps the copy executor
     * built when it was requested.
     */
    override fun onSuccess(task: AbsDownloadTask) {
        RLog.info(LOG_TAG, "onDownloadSuccess $task")
        synchronized(taskList) {
            task.done()
            taskList.remove(task)
            val reuseTasks = waitingTaskList.filter {
                it.match(task.url)
            }
            reuseTasks.forEach {
                RLog.info(LOG_TAG, "try to download reuse task: $it")
                taskList.add(it)
                waitingTaskList.remove(it)
            }
            tryDoWork()
        }
    }

    /**
     * The promise is added before the duplicate check, so it stays attached even when the request
     * is then ignored.
     */
    fun downloadByParam(param: DownloadTaskParam) {
        with(param) {
            RLog.info(LOG_TAG, "download url: $url, needUnZip: $needUnZip, saveDir: $dir, fileName: $name, priority: $priority, bizType: $bizType")
            synchronized(taskList) {
                val task = obtainTask(url, dir, name)
                task.addListener(promise)

                if (!hasDuplicateTask(task)) {
                    task.needUnZip = needUnZip
                    task.bizType = bizType
                    // Another task already holds this URL, so this one waits and later copies that
                    // task's file.
                    if (isUrlDownloading(task.url)) {
                        waitingTaskList.add(task)
                        RLog.info(LOG_TAG, "task url is downloading just waiting.. ${task.url}")
                    } else {
                        enqueueTask(task)
                    }
                } else {
                    RLog.info(LOG_TAG, "ignore duplicate download task req.. ")
                }
            }
        }
    }

    /**
     * Works like downloadByParam, but the directory and file name are resolved through the cache,
     * and bizType and priority are not set.
     */
    fun downloadFile(url: String, savePath: String, rename: String,
                     needUnZip: Boolean, promise: Promise
    ) {
        val saveDir = cache.resolveSaveDir(savePath)
        val fileName = cache.resolveFileName(rename, url, needUnZip)
        RLog.info(LOG_TAG, "download url: $url, savePath: $savePath, rename: $rename, needUnZip: $needUnZip, saveDir: $saveDir, fileName: $fileName")
        synchronized(taskList) {
            val task = obtainTask(url, saveDir, fileName)
            task.addListener(promise)
            if (!hasDuplicateTask(task)) {
                task.needUnZip = needUnZip
                if (isUrlDownloading(task.url)) {
                    waitingTaskList.add(task)
                    RLog.info(LOG_TAG, "task url is downloading just waiting.. ${task.url}")
                } else {
                    enqueueTask(task)
                }
            } else {
                RLog.info(LOG_TAG, "ignore duplicate download task req.. ")
            }
        }
    }

    /**
     * The counter changes outside the lock and only the first suspender acts: running tasks of
     * this type are cancelled through the engine, and onCancel later pauses them, while idle ones
     * are paused directly.
     */
    fun suspend(bizType: String) {
        val num = suspendCount.incrementAndGet()
        RLog.info(LOG_TAG, "suspend invoke bizType: $bizType, suspendNum: $num")
        if (num > 1) {
            return
        }
        synchronized(taskList) {
            taskList.forEach { task ->
                if (task.bizType == bizType) {
                    var cancel = false
                    if (!task.isTaskIdle()) {
                        engine.cancelTask(task.taskId)
                        cancel = true
                    } else {
                        task.pause()
                    }
                    RLog.info(LOG_TAG, "suspend download cancel: $cancel, task $task")
                }
            }
        }
    }

    /**
     * Acts only once the counter falls back to zero, resuming each paused task of this type and
     * calling tryDoWork after each.
     */
    fun resume(bizType: String) {
        val num = suspendCount.decrementAndGet()
        RLog.info(LOG_TAG, "resume invoke bizType: $bizType, suspendNum: $num")
        if (num > 0) {
            return
        }
        synchronized(taskList) {
            taskList.forEach { task ->
                if (task.bizType == bizType && task.isPause()) {
                    task.resume()
                    RLog.info(LOG_TAG, "resume download task $task")
                    tryDoWork()
                }
            }
        }
    }

    /**
     * The limit is compared with the busy tasks of that type ahead in taskList, e.g. a limit of 2
     * allows a third task of the type only after one of two running ones ends.
     */
    fun setBizTaskLimit(bizType: String, num: Int) {
        bizTaskLimits[bizType] = num
    }

    /**
     * Clearing the queue before shutting down the engine keeps tryDoWork from finding more work.
     */
    fun release() {
        RLog.info(LOG_TAG, "release invoke!")
        synchronized(taskList) {
            taskList.clear()
            engine.shutdown()
        }
        YYRnBundleParser.removeBundleUpdateListener(this)
    }
}
