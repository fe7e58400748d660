/*
 * Probes microphone and camera access by opening the real hardware rather than asking which
 * permissions are granted. The audio check starts a 44.1 kHz stereo 16-bit recording, then counts
 * any of these as no access: a throw, a stopped state or a read that yields nothing. The camera
 * check picks a camera by facing and opens it up to three times, writing its parameters back each
 * time. Both checks release any device they open before returning false or true, and log failures
 * through ULog.
 */
package tv.athena.util

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import com.duowan.appupdatelib.utils.CommonUtils2

import tv.athena.util.log.ULog

object PermissionUtils {
    private const val TAG = "PermissionUtils"

    @JvmStatic
    fun checkAudioAuth(): Boolean {
        val recorder: AudioRecord
        val sampleRate = 44100
        val source = MediaRecorder.AudioSource.MIC
        val format = AudioFormat.ENCODING_PCM_16BIT
        val channelCount = AudioFormat.CHANNEL_IN_STEREO
        // A negative error result from here still reaches the constructor, and anything that
        // constructor or startRecording throws is caught below.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, format)

        try {
            recorder = AudioRecord(source, sampleRate, channelCount, format, bufferSize)
            recorder.startRecording()
        } catch (e: Throwable) {
            ULog.logErrorLazy(TAG, { }, e)
            return false
        }
        // Any state other than stopped or recording is reported as no access.
        return if (recorder.recordingState == AudioRecord.RECORDSTATE_STOPPED
            || recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            // A stopped state means startRecording failed quietly, as when the microphone is denied.
            if (recorder.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.release()
                false
            } else {
                val temp = ByteArray(bufferSize)
                // Reads at most 1024 bytes; getting at least one byte shows that audio really
                // flows.
                val size = recorder.read(temp, 0, 1024)
                // Zero bytes or a negative error code both mean no access, and the recorder is
                // released without being stopped.
                if (size == AudioRecord.ERROR_INVALID_OPERATION || size <= 0) {
                    recorder.release()
                    false
                } else {
                    recorder.stop()
                    recorder.release()
                    true
                }
            }
        } else {
            false
        }
    }

    @JvmStatic
    fun checkCameraAuth(isCameraFront: Boolean): Boolean {
        // -1 marks that no camera with the requested facing has been found yet.
        var cameraID = -1
        try {
            val cameraInfo = Camera.CameraInfo()
            val cameraCount = Camera.getNumberOfCameras()
            // The first camera whose facing matches wins, and the same CameraInfo object is
            // refilled on each pass.
            for (i in 0 until cameraCount) {
                Camera.getCameraInfo(i, cameraInfo)
                if (isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraID = i
                    break
                }
                if (!isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraID = i
                    break
                }
            }
        } catch (e: Exception) {
            ULog.logInfo(TAG, CommonUtils2.concatWithException("CameraInfo:", e))
        }

        // Falls back to camera 0, for example when the front camera is asked for on a device that
        // has only a back one.
        if (cameraID == -1) {
            cameraID = 0
        }

        var camera: Camera? = null
        // 总尝试openCamera 3次，尝试正常打开Camera成功，立即返回true
        for (i in 0..2) {
            try {
                // A null result is turned into a NullPointerException so it goes through the same
                // retry handling as a failed open.
                camera = Camera.open(cameraID)
                if (camera == null) {
                    throw NullPointerException()
                }
                // Writing back the parameters that were just read forces a configuration call, so
                // the device has to accept more than a bare open.
                camera.parameters = camera.parameters

                ULog.logInfo(TAG, "openCamera OK cameraID:$cameraID try time=$i")

                try {
                    camera.release()
                } catch (e: Exception) {
                    ULog.logError(TAG, "checkRecordAuth release IOException ", e)
                }

                return true

            } catch (e: Exception) {
                // An Exception uses up one attempt; the camera is released and cleared so the next
                // attempt starts fresh.
                ULog.logError(TAG, "openCamera cameraID:$cameraID try time=$i ", e)

                if (camera != null) {
                    try {
                        camera.release()
                        camera = null
                    } catch (e1: Exception) {
                        ULog.logError(TAG, "checkRecordAuth release IOException ", e1)
                    }

                }
            } catch (e: Throwable) {
                if (camera != null) {
                    try {
                        camera.release()
                    } catch (e1: Exception) {
                        ULog.logError(TAG, "checkRecordAuth release IOException ", e1)
                    }
                }
                throw e
            }
        }

        // Reached only after all three attempts have failed.
        return false
    }

}
