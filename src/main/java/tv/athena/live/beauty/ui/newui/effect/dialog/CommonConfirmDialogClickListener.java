/*
 * Routes the confirm and cancel buttons of CommonConfirmDialogFragment through one listener class.
 * It hands the fragment and clicked view to the static handler chosen by the action code.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog;

import android.view.View;

public final class CommonConfirmDialogClickListener implements View.OnClickListener {
    /**
     * 0 calls onConfirmClicked; every other value calls onCancelClicked.
     */
    public final int action;
    public final CommonConfirmDialogFragment fragment;

    public CommonConfirmDialogClickListener(CommonConfirmDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.dialog.CommonConfirmDialogFragment.onConfirmClicked(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.dialog.CommonConfirmDialogFragment.onCancelClicked(fragment, v);
                break;
        }
    }
}
