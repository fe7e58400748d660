/*
 * Routes clicks from two different fragments through one listener. Codes 0 and 1 go to the confirm
 * and cancel handlers of GreenMattingConfirmDialogFragment, and every other code goes to
 * MattingMineListFragment.handleAddClick. The fragment is stored as a plain Fragment and cast in
 * each branch when the click happens.
 */
package tv.athena.live.beauty.ui.matting.view;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class GreenMattingClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must be a GreenMattingConfirmDialogFragment for codes 0 and 1 and a MattingMineListFragment
     * for any other code. A mismatch only shows up as a ClassCastException when the click is
     * handled.
     */
    public final Fragment fragment;

    public GreenMattingClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment.confirmClickListener((tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment)fragment, v);
                break;
            case 1:
                tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment.cancelClickListener((tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment)fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.MattingMineListFragment.handleAddClick((tv.athena.live.beauty.ui.matting.view.MattingMineListFragment)fragment, v);
                break;
        }
    }
}
