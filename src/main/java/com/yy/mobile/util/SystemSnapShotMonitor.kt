/*
 * Detects new screenshots by watching the Pictures/Screenshots and DCIM/Screenshots folders on
 * external storage with FileObserver, and tells a listener on the main thread. onCreate stores the
 * listener and starts the observers. onStop and onResume only toggle the stopped flag, which mutes
 * or unmutes notification while the observers keep running. onDestroy stops the observers, cancels
 * any pending notification and drops the listener. Each file creation restarts a 300 ms timer, so
 * a burst of creations gives one callback.
 */
package com.yy.mobile.util

import android.os.Environment
import android.os.FileObserver
import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class SystemSnapShotMonitor {

    private val screenshotDirs = ArrayList<String>()

    private var observers: MutableList<FileObserver> = ArrayList()

    private var disposable: Disposable? = null
    private var stopped = true

    private var listener: SnapShotListener? = null

    private fun startWatching() {
        // The directory list is built once, on the first start, and later starts reuse it.
        if (screenshotDirs.isEmpty()) {
            val sdcardStr = Environment.getExternalStorageDirectory().absolutePath
            val paths = arrayOf("$sdcardStr${File.separator}${Environment.DIRECTORY_PICTURES}${File.separator}Screenshots${File.separator}",
                    "$sdcardStr${File.separator}${Environment.DIRECTORY_DCIM}${File.separator}Screenshots${File.separator}")
            screenshotDirs.addAll(paths)
        }
        // Stopping first keeps a repeated start from leaving the earlier observers running
        // alongside the new ones.
        stopWatching()
        for (dir in screenshotDirs) {
            if (dir.isNotEmpty()) {
                val observer = ScreenShotFileObserver(dir)
                observer.startWatching()
                observers.add(observer)
            }
        }
    }

    private fun stopWatching() {
        for (ob in observers) {
            ob.stopWatching()
        }
        observers.clear()
    }

    inner class ScreenShotFileObserver(mPath: String) : FileObserver(mPath) {
        override fun onEvent(event: Int, path: String?) {
            if (event == FileObserver.CREATE && path != null) {
                MLog.logInfo(TAG, "onEvent: system screenShot isStop=$stopped")
                if (path.isNotEmpty() && !stopped) {
                    // Cancels any timer still pending from an earlier file, so the 300 ms count
                    // starts over.
                    RxUtils.dispose(disposable)
                    // Notify shortly after the file appears, on the main thread
                    disposable = Observable.timer(300L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { listener?.onScreenShot() }
                }
            }
        }
    }

    interface SnapShotListener {
        fun onScreenShot()
    }

    fun onCreate(listener: SnapShotListener) {
        MLog.logInfo(TAG, "onCreate")
        try {
            this.listener = listener
            // The flag is cleared before watching starts, so the first events are reported at
            // once.
            stopped = false
            startWatching()
        } catch (e: Exception) {
            MLog.logInfo(TAG, "onCreate error： ${e.message}")
        }
    }

    fun onDestroy() {
        MLog.logInfo(TAG, "onDestroy")
        try {
            stopWatching()
            RxUtils.dispose(disposable)
            listener = null
            stopped = true
        } catch (e: Exception) {
        }
    }

    fun onResume() {
        MLog.logInfo(TAG, "onResume")
        stopped = false
    }

    fun onStop() {
        MLog.logInfo(TAG, "onStop")
        stopped = true
    }

}
