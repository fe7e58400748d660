/*
 * Routes four kinds of clicks in MattingEffectViewPageDialogFragment through one listener class:
 * close, confirm, reset and help. The action code fixed at construction picks the static handler,
 * which receives the fragment and the clicked view.
 */
package tv.athena.live.beauty.ui.matting.view;

import android.view.View;

public final class MattingEffectViewPageClickListener implements View.OnClickListener {
    /**
     * 0 is close, 1 is confirm and 2 is reset. Any other value, including 3 or a negative number,
     * opens help.
     */
    public final int action;
    public final MattingEffectViewPageDialogFragment fragment;

    public MattingEffectViewPageClickListener(MattingEffectViewPageDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.onCloseClick(fragment, v);
                break;
            case 1:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.onConfirmClick(fragment, v);
                break;
            case 2:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.onResetClick(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.onHelpClick(fragment, v);
                break;
        }
    }
}
