/*
 * Shows a bottom-anchored dialog with one text field and a send button that sits above the soft
 * keyboard, and reports typed text through a callback. The companion factories set options on a
 * new instance before it is shown; onCreateDialog styles the window, and onCreateView applies
 * filters, hint, content and input type, then posts a delayed refocus that forces the keyboard
 * open. Each text change reaches onContentChanged and updates the send button's alpha. Sending
 * reaches onSend and may hide the keyboard and dismiss. A keyboard helper on the activity's decor
 * view dismisses the dialog when the keyboard closes.
 */
package com.duowan.companion.webview.keyboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.duowan.companion.webview.R
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.log.MLog

class KeyboardInputDialogFragment : DialogFragment() {
    /**
     * Tag used by every log call in this class.
     */
    private val TAG = "KeyboardInputDialogFragment"

    /**
     * Initial text, read in onCreateView and again in runDelayedRefocus, so it must be set before
     * the view is created.
     */
    private var content = ""
    private var hint = ""
    private var maxLine = 1
    private var maxLength = Integer.MAX_VALUE

    /**
     * Filters accumulate here and are copied into the EditText in onCreateView; a HashSet keeps no
     * order, so the order in which they run is not the order they were added.
     */
    private val inputFilters = HashSet<InputFilter>()
    /**
     * 1 selects email, 2 plain text and 3 numbers; any other value leaves the input type from the
     * layout.
     */
    private var imeType: Int = 0
    private var closeWhenClickSend: Boolean = true
    /**
     * Read only in onCreateDialog, so changing it after the dialog exists has no effect.
     */
    private var enterFullscreen = true

    private var rnKeyboardStateHelper: SoftKeyboardStateHelperForRn? = null
    private val rnKeyboardStateListener = SoftKeyboardStateListener()

    /**
     * The options factory always calls this; with its default of Integer.MAX_VALUE the filter caps
     * no realistic input.
     */
    fun addLengthFilter(maxLength: Int) {
        inputFilters.add(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Null or empty input leaves the set unchanged; filters are only ever added, never replaced.
     */
    fun setInputFilters(inputFilters: List<InputFilter>?) {
        if (!inputFilters.isNullOrEmpty()) {
            this.inputFilters.addAll(inputFilters)
        }
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setHint(hint: String) {
        this.hint = hint
    }

    fun setMaxLine(maxLine: Int) {
        this.maxLine = maxLine
    }

    fun setImeType(type: Int) {
        imeType = type
    }

    fun setCloseWhenClickSend(closeWhenClickSend: Boolean) {
        this.closeWhenClickSend = closeWhenClickSend
    }

    fun setEnterFullscreen(enterFullscreen: Boolean) {
        this.enterFullscreen = enterFullscreen
    }

    fun setCallback(callback: KeyboardInputEnterCallback?) {
        this.callback = callback
    }

    /**
     * Dims the window behind the dialog while the keyboard is open and clears the dim when it
     * closes, through setDimmed.
     */
    inner class SoftKeyboardStateListener : SoftKeyboardStateHelperForRn.SoftKeyboardStateListener {
        override fun onKeyboardClosed() {
            setDimmed(false)
        }

        override fun onKeyboardOpened(keyboardHeightInPx: Int) {
            setDimmed(true)
        }
    }

    companion object {

        @JvmOverloads
        fun newInstanceWithOptions(
            content: String?,
            hint: String?,
            maxLine: Int = 1,
            maxLength: Int = Integer.MAX_VALUE,
            imeType: Int = 0,
            closeWhenClickSend: Boolean = true,
            enterFullscreen: Boolean = true,
            inputFilters: List<InputFilter>? = null,
            keyboardInputEnterCallback: KeyboardInputEnterCallback? = null
        ): KeyboardInputDialogFragment {
            val fragment = KeyboardInputDialogFragment()
            fragment.setContent(content ?: "")
            fragment.setHint(hint ?: "")
            fragment.setMaxLine(maxLine)
            fragment.addLengthFilter(maxLength)
            fragment.setInputFilters(inputFilters)
            fragment.setImeType(imeType)
            fragment.setCloseWhenClickSend(closeWhenClickSend)
            fragment.setEnterFullscreen(enterFullscreen)
            fragment.setCallback(keyboardInputEnterCallback)
            return fragment
        }

        /**
         * Other options keep their field defaults: one line, no length filter, default input type,
         * close on send and fullscreen.
         */
        fun newInstanceWithCallback(
            content: String?,
            hint: String?,
            keyboardInputEnterCallback: KeyboardInputEnterCallback? = null
        ): KeyboardInputDialogFragment {
            val fragment = KeyboardInputDialogFragment()
            fragment.setContent(content ?: "")
            fragment.setHint(hint ?: "")
            fragment.setCallback(keyboardInputEnterCallback)
            return fragment
        }

    }

    // Dims the background while the keyboard is open, clears the dim when it closes
    private fun setDimmed(isDimmed: Boolean) {
        // Does nothing while the dialog or its window is null, for example before creation or
        // after dismissal.
        dialog?.window?.let { window ->
            val lp = window.attributes
            lp.dimAmount = if (isDimmed) 0.4f else 0.0f
            // The attributes must be reassigned for the new dim amount to reach the window.
            window.attributes = lp
            if (isDimmed) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    /**
     * Only the look changes: the click listener has no empty check, so an empty send still reaches
     * onSend.
     */
    private fun updateEnterAlpha() {
        if (TextUtils.isEmpty(editText.text)) {
            enterTextView.alpha = 0.5f
        } else {
            enterTextView.alpha = 1.0f
        }
    }

    private fun onSendClick() {
        val content = editText.text.toString()
        MLog.logInfo(TAG, "input_enter.click:" + closeWhenClickSend + ", content = $content")
        callback?.onSend(content)
        if (closeWhenClickSend)
            finishWithHideKeyboard()
    }

    /**
     * Runs 300 ms after the view is created, when the fragment may already be detached or its
     * activity finishing.
     */
    private fun runDelayedRefocus() {
        if (context == null || activity == null)
            return
        if (activity?.isFinishing == true) {
            return
        }
        MLog.logInfo(TAG, "onDelay refocus")
        editText.requestFocus()
        context?.let {
            // The context is cast to Activity, so the host context must be an Activity.
            showIme(it as Activity, editText)
        }
        // Puts the cursor at the end when there was initial text; for "abc" the selection lands at
        // 3.
        if (content.isNotEmpty())
            editText.setSelection(editText.text.length)
    }

    interface KeyboardInputEnterCallback {
        fun onSend(content: String)

        fun onContentChanged(content: String)

        fun onCancel()
    }

    /**
     * No-op defaults, so callers override only the events they need.
     */
    abstract class SimpleKeyboardInputEnterCallback : KeyboardInputEnterCallback {
        override fun onSend(content: String) {
        }

        override fun onContentChanged(content: String) {
        }

        override fun onCancel() {
        }
    }

    private lateinit var rootView: View
    private lateinit var editLayout: RelativeLayout
    private lateinit var editText: EditText
    private lateinit var enterTextView: TextView
    /**
     * Set by showIme and cleared by hideIme; onDestroyView uses it to decide whether to hide the
     * keyboard.
     */
    private var keyboardShown = false
    private var callback: KeyboardInputEnterCallback? = null

    var keyboardStateListener: SoftKeyboardStateHelper.SoftKeyboardStateListener? = null
    var keyboardStateHelper: SoftKeyboardStateHelper? = null

    /**
     * Removing the listener first stops further close events, whose handler itself calls this
     * method.
     */
    override fun dismissAllowingStateLoss() {
        keyboardStateHelper?.removeListener(keyboardStateListener)
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, com.yy.mobile.gc.photopick.R.style.KeyboardInputDialog);
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside touches do not cancel the dialog, but a tap on the root view closes it through
        // finishWithHideKeyboard.
        dialog.setCanceledOnTouchOutside(false)
        // Swallow the back key so it does not close the dialog
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        })
        // Must run before content is added to the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (enterFullscreen) {
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Same dim amount as setDimmed(true), so the dialog opens already dimmed.
            lp.dimAmount = 0.4f
            attributes = lp
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // ADJUST_RESIZE lets the layout shrink above the keyboard; ALWAYS_VISIBLE asks for the
            // keyboard whenever the window gains focus.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            setGravity(Gravity.BOTTOM)
        }
        return dialog
    }

    override fun onDestroyView() {
        MLog.logInfo(TAG, "onDestroyView isKeyboardShown:${keyboardShown}")
        // Removing the listener here stops dim changes reaching a window whose view is gone.
        rnKeyboardStateHelper?.removeListener(rnKeyboardStateListener)
        if (keyboardShown) {
            hideIme(context as Activity, editText)
        }
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.keyboard_input_dialog_layout, container)

        // Registered before the views are looked up, on the activity's decor view rather than the
        // dialog's window.
        initKeyboardListener()
        editText = rootView.findViewById(R.id.edit)
        editLayout = rootView.findViewById(R.id.webview_edit_layout)
        enterTextView = rootView.findViewById(R.id.input_enter)

        rootView.requestFocus()
        MLog.logInfo(TAG, "onCreateView")

        // Focus and keyboard are requested after a delay rather than at once, and
        // runDelayedRefocus checks the host again when it runs.
        editText.postDelayed(Runnable { runDelayedRefocus() }, 300)

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                callback?.onContentChanged(editText.text.toString())
                updateEnterAlpha()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // GO, SEND and DONE are routed through performClick so they take the same path as tapping
        // send; other actions return false and keep their default handling.
        editText.setOnEditorActionListener (TextView.OnEditorActionListener {v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE) {
                enterTextView.performClick()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        rootView.setOnClickListener { finishWithHideKeyboard() }
        enterTextView.setOnClickListener { onSendClick() }
        // Filters are set before setText, so the initial content passes through them; with a
        // length filter of 5, "abcdefg" becomes "abcde".
        editText.filters = inputFilters.toTypedArray()
        editText.maxLines = maxLine
        editText.hint = hint
        // The text watcher is already attached, so setting the content fires onContentChanged once
        // with the initial text and sets the send button's alpha.
        editText.setText(content)
        // Overrides any input type set in the layout, for the values 1 to 3 only.
        when (imeType) {
            1 -> {
                // 邮箱输入
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            2 -> {
                // 文字输入
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            3 -> {
                // 数字输入
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
            else -> {
                // 默认

            }
        }
        return rootView
    }

    /**
     * Hides the keyboard before dismissing so it does not stay open over the activity.
     */
    private fun finishWithHideKeyboard() {
        hideIme(context as Activity, editText)
        dismissAllowingStateLoss()
    }

    private fun hideIme(context: Context?, view: View?) {
        // Without both a context and a view, keyboardShown keeps its value.
        if (context != null && view != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            keyboardShown = false
            MLog.logInfo(TAG, "hideIME")
        }
    }

    private fun initKeyboardListener() {
        var rootView = (context as Activity).window.decorView
        keyboardStateHelper = SoftKeyboardStateHelper(rootView)
        // 100 dp is converted to pixels; this sets the threshold the helper uses to decide when
        // the keyboard counts as open.
        keyboardStateHelper?.setThreshold(ScreenUtil.getInstance().dpToPxInt(100))
        keyboardStateListener = object : SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onKeyboardOpened(keyboardHeightInPx: Int) {
            }

            override fun onKeyboardClosed() {
                // Closing the keyboard by any means, such as the system back action handled by the
                // keyboard, dismisses the dialog.
                dismissAllowingStateLoss()
            }
        }
        keyboardStateHelper?.addListener(keyboardStateListener)
    }

    private fun initRnKeyboardListener() {
        // Takes the top view of the hierarchy that holds this fragment's root.
        var rootView = rootView.rootView
        rnKeyboardStateHelper = SoftKeyboardStateHelperForRn(rootView)
        rnKeyboardStateHelper?.addListener(rnKeyboardStateListener)
    }

    private fun showIme(activity: Activity, view: View?) {
        activity.apply {
            // Falls back to the activity's focused view when no view is passed, and logs instead
            // of failing when there is none.
            val et = view ?: currentFocus
            if (et == null) {
                MLog.logInfo(TAG, "showIME called, no focus view")
            } else {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(
                        et,
                        InputMethodManager.SHOW_FORCED
                    )
                keyboardShown = true
                MLog.logInfo(TAG, "showIME")
            }
        }
    }

    /**
     * Committing after state is saved throws IllegalStateException, so the show is skipped and
     * logged instead.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isStateSaved && !manager.isStateSaved) {
            super.show(manager, tag)
        } else {
            MLog.logError(TAG, "StateSaved, show ignore!!!")
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        if (!isStateSaved  && !manager.isStateSaved) {
            super.showNow(manager, tag)
        } else {
            MLog.logError(TAG, "StateSaved, show ignore!!!")
        }
    }

    /**
     * Returns the back-stack id from super, or -1 when state is saved or any throwable escapes.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            if (!isStateSaved) {
                super.show(transaction, tag)
            } else {
                MLog.logError(TAG, "StateSaved, show ignore!!!")
                return -1
            }
        } catch (e: Throwable) {
            -1
        }
    }

}
