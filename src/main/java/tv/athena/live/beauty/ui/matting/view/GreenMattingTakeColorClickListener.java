/*
 * Dispatches clicks for GreenMattingTakeColorFragment to its static cancel or confirm handler,
 * chosen by an action code stored at construction.
 */
package tv.athena.live.beauty.ui.matting.view;

import android.view.View;

public final class GreenMattingTakeColorClickListener implements View.OnClickListener {
    /**
     * Here 0 means cancel and every other value means confirm. This is the reverse of
     * GreenMattingClickListener, where 0 is confirm.
     */
    public final int action;
    public final GreenMattingTakeColorFragment fragment;

    public GreenMattingTakeColorClickListener(GreenMattingTakeColorFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment.onCancelClick(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment.onConfirmClick(fragment, v);
                break;
        }
    }
}
