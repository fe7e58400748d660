/*
 * Shows a text box, plus a colour row for coloured stickers, and sends the trimmed text to the
 * view model's audit in submit(). startTextEdit when the view is made and endTextEdit on every
 * dismiss mark the edit in the view model. On a permitted answer, the text, audit id and colour go
 * onto the sticker being edited or onto the panel's preview. The matching apply call is then made
 * and the dialog closes.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import java.io.File
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.data.TextProperty
import tv.athena.live.beauty.ui.business.effect.repo.StickerEditInfo
import tv.athena.live.beauty.ui.business.effect.repo.TextLegalStatus
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.StickerInputEditViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColorAdapter
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.PreviewTextSticker
import tv.athena.live.beauty.utils.LogWrapper

/**
 * A text sticker's text input: for a text sticker chosen in the panel ([preview]) or for one on the preview that was
 * tapped to edit it ([editing], with its preview). The text, and the colour of a coloured sticker, go to the content
 * audit; a text that the audit lets in (any [TextLegalStatus.Permitted]) is put on the sticker, any other answer is
 * shown and the input stays.
 */
class StickerInputDialogFragment(
    private val preview: PreviewTextSticker? = null,
    private val componentViewModel: StickerComponentViewModel? = null,
    private val withTextColors: Boolean = false,
    private val editing: StickerEffect.TextSticker? = null,
) : NoTitleDialogFragment() {

    companion object {
        private const val TAG = "StickerInputDialogFragment"

        /**
         * Shows the colour row; passing editing edits a sticker already on the preview, and
         * without it the preview is filled in.
         */
        fun showWithTextColors(
            fragmentManager: FragmentManager, preview: PreviewTextSticker, componentViewModel: StickerComponentViewModel?,
            editing: StickerEffect.TextSticker? = null,
        ) = StickerInputDialogFragment(preview, componentViewModel, true, editing).show(fragmentManager, TAG)

        /**
         * Same as above but with the colour row hidden.
         */
        fun showWithoutTextColors(
            fragmentManager: FragmentManager, preview: PreviewTextSticker, componentViewModel: StickerComponentViewModel?,
            editing: StickerEffect.TextSticker? = null,
        ) = StickerInputDialogFragment(preview, componentViewModel, false, editing).show(fragmentManager, TAG)

        /**
         * Confirm runs submit(); the view argument is unused.
         */
        @JvmStatic
        fun onConfirmClick(fragment: StickerInputDialogFragment, v: View) = fragment.submit()

        /**
         * Dismissing allows state loss, so it does not throw after the state has been saved.
         */
        @JvmStatic
        fun onDismissClick(fragment: StickerInputDialogFragment, v: View) = fragment.dismissAllowingStateLoss()

        /** The keyboard's done key puts the keyboard away. */
        @JvmStatic
        fun handleEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Other actions return false so the editor handles them; done is consumed after hiding
            // the keyboard.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false
            v.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(v.windowToken, 0)
            return true
        }
    }

    /**
     * Without the component view model the delegate gives null: edit start and end are skipped and
     * submit() does nothing.
     */
    private val viewModel: StickerInputEditViewModel? by if (componentViewModel != null) {
        createViewModelLazy(StickerInputEditViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = StickerInputEditViewModel(componentViewModel) as T
            }
        })
    } else {
        lazyOf(null)
    }

    /**
     * Starts as the preview's colour and changes with each tap on the colour row; submit() sends
     * this value.
     */
    private var chosenColor: StickerTextColor? = preview?.chooseTextColor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.sticker_input_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.sticker_input_edit).apply {
            // At most the preview's text limit in characters, 10 without a preview; the box starts
            // with the preview's text.
            filters = arrayOf(InputFilter.LengthFilter(preview?.textLimit ?: 10))
            setText(preview?.stickerText)
            setOnEditorActionListener(StickerInputEditorActionListener())
        }
        view.findViewById<View>(R.id.sticker_input_confirm).setOnClickListener(StickerInputClickListener(this, 0))
        view.findViewById<View>(R.id.sticker_input_outside).setOnClickListener(StickerInputClickListener(this, 1))
        view.findViewById<RecyclerView>(R.id.sticker_input_colors).apply {
            // A plain sticker hides the row and skips the adapter, so chosenColor stays the
            // preview's colour.
            if (!withTextColors) {
                visibility = View.GONE
                return@apply
            }
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A colour is marked selected when it equals chosenColor at the time the view is made;
            // taps only update chosenColor here.
            adapter = StickerTextColorAdapter().also { colors ->
                colors.setItems(preview?.textColors.orEmpty().map { color ->
                    StickerTextColorAdapter.Item(color).apply { isSelected = color == chosenColor }
                })
                colors.setItemClickListener { chosenColor = it }
            }
        }
        viewModel?.startTextEdit()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismiss, whether after a permitted submit or a plain close.
        viewModel?.endTextEdit()
    }

    private fun submit() {
        // The text is trimmed, so a box of only spaces counts as empty: nothing happens and the
        // dialog stays open without a message.
        val text = view?.findViewById<EditText>(R.id.sticker_input_edit)?.text?.toString()?.trim().orEmpty()
        val preview = preview ?: return
        val model = viewModel ?: return
        if (text.isEmpty()) return
        lifecycleScope.launch {
            // An empty auditId becomes null; the image path joins folder and file name, so
            // "/res/a" and "t.png" give "/res/a/t.png"; historyLocation is the edited sticker's,
            // null for a new one.
            val info = StickerEditInfo(
                textStickerId = preview.auditId.ifEmpty { null },
                textContent = text,
                textColorInfo = chosenColor,
                imageUrl = preview.localDir + File.separator + preview.resPathName,
                textProperty = TextProperty(preview.effectId, preview.aspect, preview.effectWidth),
                historyLocation = editing?.location
            )
            // submitText suspends until the audit answers; info is read again afterwards for
            // editResult.
            val status = model.submitText(text, info)
            LogWrapper.info(TAG, "[submit] text=$text, status=$status")
            if (status !is TextLegalStatus.Permitted) {
                // The toast shows the message of an Invalid or Forbidden answer, and the input
                // stays open for another try.
                getToastService().showToast((status as? TextLegalStatus.Invalid)?.msg ?: (status as? TextLegalStatus.Forbidden)?.msg)
                return@launch
            }
            // editing decides the target: the common or colour sticker being edited, else the
            // panel's preview.
            when (val sticker = editing) {
                is StickerEffect.TextSticker.CommonTextSticker -> model.applyCommonText(sticker.also {
                    it.stickerText = text
                    it.auditId = status.textId
                    // A null editResult keeps the sticker's current item.
                    it.textStickerItem = info.editResult ?: it.textStickerItem
                })
                is StickerEffect.TextSticker.ColorTextSticker -> model.applyColorText(sticker.also {
                    it.stickerText = text
                    it.auditId = status.textId
                    // Only the colour sticker takes chosenColor; the common branch sets no colour.
                    it.textColor = chosenColor
                    it.textStickerItem = info.editResult ?: it.textStickerItem
                })
                else -> model.applyPreviewText(preview.also {
                    it.stickerText = text
                    it.auditId = status.textId
                    it.chooseTextColor = chosenColor
                    // The preview takes editResult as it is, null included.
                    it.editResult = info.editResult
                })
            }
            // Reached only after a permitted answer and the apply call.
            dismissAllowingStateLoss()
        }
    }
}
