/*
 * Checks the dialog toolkit under Robolectric: each test builds a bare started Activity, hands a
 * dialog description to a DialogLinkManager made for that activity, then reads the shown dialog
 * back through ShadowDialog.getLatestDialog() and looks up its views by id in the dialog's window.
 */
package com.yy.mobile.framework.dialog

import android.app.Activity
import android.widget.TextView
import com.yy.mobile.framework.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The dialog toolkit as the screens use it: DialogLinkManager shows an ok/cancel dialog in the
 * activity's window with the given texts, and a tap on a button closes it and reaches the listener.
 */
@RunWith(RobolectricTestRunner::class)
class DialogToolkitTest {

    /**
     * Builds a fresh activity on each call, so every dialog gets its own host window; the dialog
     * is read back from ShadowDialog, which records the latest one shown.
     */
    private fun show(listener: OkCancelDialogListener): android.app.Dialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DialogLinkManager(activity).showDialog(
            OkCancelDialog("Delete the cache?", "Delete", 0, "Keep", 0, -1f, -1f, true, true, true, listener)
        )
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun okReachesTheListenerAndCloses() {
        val answers = mutableListOf<String>()
        // Records each callback by name, so the single-element list checked below proves that onOk
        // ran once and onCancel never ran.
        val dialog = show(object : OkCancelDialogListener {
            override fun onOk() { answers.add("ok") }
            override fun onCancel() { answers.add("cancel") }
        })
        assertTrue(dialog.isShowing)
        assertEquals("Delete the cache?", dialog.window!!.findViewById<TextView>(R.id.k0).text.toString())
        assertEquals("Keep", dialog.window!!.findViewById<TextView>(R.id.l).text.toString())

        dialog.window!!.findViewById<TextView>(R.id.p).performClick()

        assertEquals(listOf("ok"), answers)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun progressWithoutAPrefixShowsOnlyThePercentage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val progress = ProgressDialog("Uploading")
        DialogLinkManager(activity).showDialog(progress)
        // With 37 of 200 the line reads 18%: 37 × 100 / 200 is 18.5, and the fraction is dropped;
        // the "Uploading" text given to the constructor does not appear in this line.
        progress.setMaxProgress(200)
        progress.setProgress(37)

        val line = ShadowDialog.getLatestDialog().window!!.findViewById<TextView>(R.id.m1)
        assertEquals("18%", line.text.toString())
    }
}
