package com.yy.mobile.framework.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.qrcode.qrscan.QrCodeScanActivity
import com.yy.mobile.framework.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The QR scan screen's camera dialog (OkCancelTitleDialogV3 through PermissionActivityResultLauncher):
 * when the system prompt is denied it shows its title, message and two buttons; "前往开启" opens the app's
 * settings page, and the answer on return reaches the screen (its "取消" path: PermissionActivityResultLauncherTest).
 */
@RunWith(RobolectricTestRunner::class)
class QrScanPermissionDialogTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(dialog: Dialog, id: Int) = dialog.window!!.findViewById<TextView>(id).text.toString()

    /** Opens the scan screen and denies the system prompt it asks; returns the screen and its dialog. */
    private fun openScanAndDeny(): Pair<QrCodeScanActivity, Dialog> {
        awaitAppStart()
        val scan = Robolectric.buildActivity(QrCodeScanActivity::class.java).setup().get()
        idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val bridge = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, intent).create().get()
        val asked = intent.getStringArrayExtra("KEY_PERMISSIONS")!!
        bridge.onRequestPermissionsResult(2, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("温馨提示", text(dialog, R.id.k0))
        assertTrue(text(dialog, R.id.m0).contains("相机权限"))
        assertEquals("前往开启", text(dialog, R.id.p))
        assertEquals("取消", text(dialog, R.id.l))
        return scan to dialog
    }

    private fun hint(scan: Activity) = scan.findViewById<View>(com.yy.dorlania.R.id.permission_hint).visibility

    @Test
    fun goToSettingsOpensTheAppsSettingsPageAndItsAnswerReachesTheScreen() {
        val (scan, dialog) = openScanAndDeny()

        dialog.window!!.findViewById<View>(R.id.p).performClick()
        idle()

        assertFalse(dialog.isShowing)
        val settings = shadowOf(scan).peekNextStartedActivityForResult().intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(scan.packageName, settings.data!!.schemeSpecificPart)
        assertEquals(View.INVISIBLE, hint(scan))

        // the user comes back without allowing the camera: the screen gets "not granted"
        shadowOf(scan).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()

        assertEquals(View.VISIBLE, hint(scan))
    }
}
