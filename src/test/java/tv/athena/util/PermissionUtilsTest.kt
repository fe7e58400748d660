/*
 * Shadows AudioRecord so that its native start returns AudioRecord.ERROR, and expects
 * PermissionUtils.checkAudioAuth to report no audio permission.
 */
package tv.athena.util

import android.media.AudioRecord
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The microphone check on a device that refuses the microphone without an error: startRecording leaves the recorder stopped. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PermissionUtilsTest.MicrophoneRefused::class])
class PermissionUtilsTest {

    @Implements(AudioRecord::class)
    class MicrophoneRefused {
        @Implementation fun native_start(syncEvent: Int, sessionId: Int) = AudioRecord.ERROR

        companion object {
            /**
             * A positive minimum buffer size keeps getMinBufferSize from reporting an error, so
             * only the start fails.
             */
            @JvmStatic @Implementation fun native_get_min_buff_size(sampleRate: Int, channels: Int, format: Int) = 4096
        }
    }

    @Test
    fun aRecorderThatNeverStartedIsNoAudioPermission() = assertFalse(PermissionUtils.checkAudioAuth())
}
