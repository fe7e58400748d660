/*
 * Runs two AndPermission runtime requests end to end and plays the system's part for each through
 * BridgeExecDirectActivity. The recorded callbacks and the permission state then show which answer
 * reached which caller.
 */
package com.yanzhenjie.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A runtime permission request goes through BridgeExecDirectActivity and its answer comes back
 * to the caller; a second request waits for the first.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {

    /**
     * Pops the next started activity, which must be the bridge, and builds it from that intent.
     * When granted is true it grants the bridge's permissions on the shadow app first. It then
     * delivers request code 2 with one result code for each permission.
     */
    private fun answer(granted: Boolean) {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BridgeExecDirectActivity::class.java.name, intent.component!!.className)
        val bridge = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, intent).create().get()
        val permissions = intent.getStringArrayExtra("KEY_PERMISSIONS")!!
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        bridge.onRequestPermissionsResult(2, permissions, IntArray(permissions.size) { result })
    }

    @Test
    fun requestsAreAskedOneAfterAnotherAndAnswered() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<String>()
        AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA)
            .onGranted { results += "granted $it" }.onDenied { results += "denied $it" }.start()
        AndPermission.with(activity).runtime().permission(Manifest.permission.RECORD_AUDIO)
            .onGranted { results += "granted $it" }.onDenied { results += "denied $it" }.start()

        // Answers are given in request order, so the first reaches the CAMERA request and the
        // second the RECORD_AUDIO one.
        answer(true)
        answer(false)

        assertEquals(listOf("granted [${Manifest.permission.CAMERA}]", "denied [${Manifest.permission.RECORD_AUDIO}]"), results)
        assertTrue(AndPermission.hasPermissions(activity, Manifest.permission.CAMERA))
        // RECORD_AUDIO was denied, but it still counts as requested.
        assertTrue(AndPermission.hasRequested(Manifest.permission.RECORD_AUDIO))
    }
}
