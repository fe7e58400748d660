package com.duowan.companion.webview.method.ui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.duowan.companion.webview.R
import com.duowan.companion.webview.keyboard.KeyboardInputDialogFragment
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A page's JS `ui.openEditKeyboard`: the native input dialog opens with the page's text, and what the user sends
 * comes back to the page's callback.
 */
@RunWith(RobolectricTestRunner::class)
class OpenEditKeyboardTest {

    @Test
    fun sentTextReachesThePage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val toPage = mutableListOf<String>()
        val callback = IApiModule.IJSCallback { toPage.add(it) }

        CommonUiMethods().openEditKeyboard("""{"hint":"your name","content":"ab"}""", activity, callback, null)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("webview_editor") as KeyboardInputDialogFragment
        val root = dialog.requireView()
        val edit = root.findViewById<EditText>(R.id.edit)
        assertEquals("ab", edit.text.toString())
        assertEquals("your name", edit.hint.toString())
        edit.setText("hello page")
        root.findViewById<TextView>(R.id.input_enter).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sent = toPage.single()
        assertEquals('\'', sent.first())
        val result = JSONObject(sent.trim('\''))
        assertEquals(0, result.getInt("code"))
        assertEquals("hello page", result.getString("data"))
    }
}
