/*
 * Runs a camera preview session tied to a PC connection and reports its progress through the
 * status StateFlow and the one-off messages flow. connectPcAndInitThunder creates the preview
 * delegate, asks the repository to notify the PC, and on success starts a timeout and moves to
 * CONNECTING. Two collectors started in init map incoming preview notices to INIT, SUC or FAIL,
 * and turn PC disconnect states into a message. The timeout sets FAIL unless a SUC or FAIL notice
 * cancels it first. onCleared releases the delegate.
 */
package com.dorlania.campro

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlania.campro.notice.PcState
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.dorlania.thunder.IBeautyThunderDelegate
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class CamproPreviewViewModel : ViewModel() {
    private val tag = "CamproPreviewViewModel"

    /**
     * Replay of 1 lets a collector that subscribes after the emit still see the latest message,
     * and the extra slot lets emit return without waiting for a slow collector.
     */
    private val mutableMessages = MutableSharedFlow<String>(1, 1)
    val messages: SharedFlow<String> = mutableMessages.asSharedFlow()

    private val mutableStatus = MutableStateFlow(PreviewStatus.INIT)
    val status: StateFlow<PreviewStatus> = mutableStatus.asStateFlow()

    private val repository = CamproPreviewRepository()
    private var delegate: IBeautyThunderDelegate? = null
    private var timerJob: Job? = null

    init {
        subscribeSomeState()
    }

    private fun subscribeSomeState() {
        viewModelScope.launch {
            YYCamproPreviewNotice.previewNoticeFlow.collect { previewNoticeInfo ->
                MLog.logInfo(tag, "receive PcPreviewNotice: $previewNoticeInfo")
                // Types 2 and 3 cancel the timer so a later timeout cannot overwrite the result.
                // Type 1 resets to INIT but leaves any running timer alone. A null notice or any
                // other type changes nothing.
                when (previewNoticeInfo?.type) {
                    1 -> {
                        mutableStatus.value = PreviewStatus.INIT
                    }
                    2 -> {
                        timerJob?.cancel()
                        mutableStatus.value = PreviewStatus.SUC
                    }
                    3 -> {
                        timerJob?.cancel()
                        mutableStatus.value = PreviewStatus.FAIL
                    }
                    else -> {
                        // 意外情况
                    }
                }
            }
        }

        viewModelScope.launch {
            YYCamproPreviewNotice.pcStateNoticeFlow.collect { pcState ->
                when (pcState) {
                    PcState.HEARTBEAT_TIMEOUT, PcState.LOGOUT, PcState.PCEXIT -> {
                        mutableMessages.emit("PC端秒颜连接中断，美颜预览已自动结束")
                    }

                    else -> {}
                }
            }
        }
    }

    fun cancelConnect() {
        viewModelScope.launch {
            // The Boolean result is ignored here, unlike in connectPcAndInitThunder.
            repository.notifyPc(2)
        }
    }

    fun connectPcAndInitThunder(context: Context, previewView: ThunderPreviewView, thunderRenderMode: Int) {
        viewModelScope.launch {
            delegate = IBeautyThunderDelegate.create(context, previewView, null, false, thunderRenderMode)
            val result = delegate?.checkPermissions()
            delegate?.setAudioEnabled(false)
            KLog.info(tag, "initThunder and joinRoom: $result")

            // Only a true result starts the timeout and sets CONNECTING. On false, status keeps
            // its previous value.
            val joinOk = repository.notifyPc(1)
            if (joinOk) {
                MLog.logInfo(tag, "change previewStatus to CONNECTING")
                startTimer()
                mutableStatus.value = PreviewStatus.CONNECTING
            }
        }
    }

    fun finishConnect() {
        viewModelScope.launch {
            repository.notifyPc(3)
        }
    }

    override fun onCleared() {
        super.onCleared()
        KLog.info(tag, "onCleared")
        // Clearing the field afterwards turns later renderPreview or reverseCamera calls into
        // no-ops.
        delegate?.release()
        delegate = null
    }

    fun renderPreview(previewView: ThunderPreviewView, thunderRenderMode: Int) {
        // Does nothing if connectPcAndInitThunder has not yet created the delegate.
        delegate?.rebindCanvas(previewView, null, thunderRenderMode)
    }

    fun reverseCamera() {
        // Acts only once a preview has succeeded. In any other state it logs an error and returns.
        if (status.value == PreviewStatus.SUC) {
            delegate?.stop()
        } else {
            MLog.logError(tag, "cannot reverseCamera when status is not SUC")
        }
    }

    fun startTimer() {
        // Cancelling first keeps at most one timeout running, so each new start restarts the full
        // countdown.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // 35 downTo 0 gives 36 steps of 1000 ms, so FAIL is set about 36 seconds after the
            // start.
            for (i in 35 downTo 0) {
                delay(1000)
            }

            MLog.logInfo(tag, "change previewStatus to fail cause timeout")
            mutableStatus.value = PreviewStatus.FAIL
        }
    }
}
