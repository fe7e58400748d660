package com.yy.mobile.framework.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.mobile.framework.R
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The permission flow of the camera and call screens: the system prompt first; when it is denied,
 * the explanation dialog lists each denied permission and, once, the way to the settings; cancelling
 * it answers "not granted".
 */
@RunWith(RobolectricTestRunner::class)
class PermissionActivityResultLauncherTest {

    @Test
    fun deniedPromptShowsTheExplanationDialogAndCancelAnswersFalse() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        val launcher = PermissionActivityResultLauncher(controller.get())
        val activity = controller.setup().get()
        val results = mutableListOf<Boolean>()

        launcher.requestPermissionsAsync(activity, "camera tip", Consumer { results += it },
            Consumer { throw AssertionError(it) }, null, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        shadowOf(Looper.getMainLooper()).idle()

        // the system prompt (AndPermission's bridge) answers "denied"
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val bridge = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, intent).create().get()
        val asked = intent.getStringArrayExtra("KEY_PERMISSIONS")!!
        bridge.onRequestPermissionsResult(2, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.window!!.findViewById<LinearLayout>(R.id.ll_contents)
        assertEquals(3, rows.childCount) // the camera and microphone rows (as the call screen asks), one "open settings" row
        dialog.window!!.findViewById<Button>(R.id.btn_deny_permission).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(false), results)
    }
}
