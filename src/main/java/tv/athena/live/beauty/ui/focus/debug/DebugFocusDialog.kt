/*
 * A debug dialog for viewing and editing the settings stored in DebugFocusMode. onViewCreated
 * fills the views from the stored values and wires the two mode radio buttons. A mode click saves
 * the mode at once and refreshes the panel. Delays and checkboxes are written back only in
 * onDestroyView, so their edits are saved when the view is torn down. The dialog also shows the
 * current value of the focus blacklist config flow from coreEffectDataApi.
 */
package tv.athena.live.beauty.ui.focus.debug

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.R
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope

/**
 * componentContext may be null. In that case the dialog style gets a null animation style and the
 * blacklist line shows "null".
 */
class DebugFocusDialog(
    private val componentContext: BeautyComponentContext? = null
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.debug_focus_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugFocusMode.apply {
            // Empty or non-numeric text falls back to 500 and 100, the same defaults
            // DebugFocusMode uses when nothing is stored.
            startDelay = requireView().findViewById<EditText>(R.id.debug_focus_start_delay).text.toString().parseIntOrDefault(500)
            intervalDelay =
                requireView().findViewById<EditText>(R.id.debug_focus_interval_delay).text.toString().parseIntOrDefault(100)
            isResumeLocked = requireView().findViewById<CheckBox>(R.id.debug_focus_resume_locked).isChecked
            isUseDebug = requireView().findViewById<CheckBox>(R.id.debug_focus_use_debug).isChecked
        }
    }


    override fun onStart() {
        super.onStart()
        setAsLiveBottomDialogStyle(componentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            gravity = Gravity.CENTER
        }
    }

    private fun refreshModeViews() {
        // A stored mode other than MODE_ONE or MODE_TWO matches neither branch, so the views keep
        // their inflated state.
        when (DebugFocusMode.mode) {
            DebugFocusMode.MODE_ONE -> {
                requireView().findViewById<RadioButton>(R.id.debug_focus_mode_one).isChecked = true
                requireView().findViewById<LinearLayout>(R.id.debug_focus_mode_one_panel).setViewVisible()
            }
            DebugFocusMode.MODE_TWO -> {
                requireView().findViewById<RadioButton>(R.id.debug_focus_mode_two).isChecked = true
                // INVISIBLE rather than GONE keeps the panel's space in the layout, so the dialog
                // does not change size between modes.
                requireView().findViewById<LinearLayout>(R.id.debug_focus_mode_one_panel).visibility = View.INVISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshModeViews()
        requireView().findViewById<RadioButton>(R.id.debug_focus_mode_one).setOnClickListener { selectModeOne(this, it) }
        requireView().findViewById<RadioButton>(R.id.debug_focus_mode_two).setOnClickListener { selectModeTwo(this, it) }

        DebugFocusMode.apply {
            requireView().findViewById<CheckBox>(R.id.debug_focus_resume_locked).isChecked = isResumeLocked
            requireView().findViewById<EditText>(R.id.debug_focus_start_delay).setText(startDelay.toString())
            requireView().findViewById<EditText>(R.id.debug_focus_interval_delay).setText(intervalDelay.toString())
            requireView().findViewById<CheckBox>(R.id.debug_focus_use_debug).isChecked = isUseDebug
        }

        // This reads the flow's current value once. Later changes to the blacklist config do not
        // update the text.
        viewLifecycleScope().launch {
            requireView().findViewById<TextView>(R.id.debug_focus_black_config).text =
                "是否黑名单设备：" + componentContext?.coreEffectDataApi?.getFocusBlackConfigFlow()?.value
        }
    }

    /**
     * Null returns the default. For text such as "" or "12a", toInt throws, and the stack trace is
     * printed before the default is returned.
     */
    private fun String?.parseIntOrDefault(default: Int): Int {
        return try {
            this?.toInt() ?: return default
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    companion object {

        /**
         * Saves the mode as soon as it is clicked, then redraws the radio buttons and the panel
         * from the stored value.
         */
        private fun selectModeOne(dialog: DebugFocusDialog, view: View) {
            DebugFocusMode.mode = DebugFocusMode.MODE_ONE
            dialog.refreshModeViews()
        }

        private fun selectModeTwo(dialog: DebugFocusDialog, view: View) {
            DebugFocusMode.mode = DebugFocusMode.MODE_TWO
            dialog.refreshModeViews()
        }
    }
}
