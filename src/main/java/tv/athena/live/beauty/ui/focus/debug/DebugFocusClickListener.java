package tv.athena.live.beauty.ui.focus.debug;

import android.view.View;

/***
 * Click listener that forwards to one of the dialog's handlers, chosen by the action index.
 */
public final class DebugFocusClickListener implements View.OnClickListener {

    public final int action;

    public final DebugFocusDialog dialog;

    public DebugFocusClickListener(DebugFocusDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 goes to onModeOneClick. Any other value, including negatives, goes to
        // onModeTwoClick, with the clicked view passed through.
        switch (action) {
            case 0: {
                DebugFocusDialog.onModeOneClick(dialog, v);
                break;
            }
            default: {
                DebugFocusDialog.onModeTwoClick(dialog, v);
                break;
            }
        }
    }
}
