/*
 * Shares one click listener between the save and reset controls of
 * GreenMattingSettingDialogFragment. It forwards the fragment and clicked view to the static
 * handler picked by the action code.
 */
package tv.athena.live.beauty.ui.matting.view;

import android.view.View;

public final class GreenMattingSettingClickListener implements View.OnClickListener {
    /**
     * 0 selects onSaveClick; any other value selects onResetClick.
     */
    public final int action;
    public final GreenMattingSettingDialogFragment fragment;

    public GreenMattingSettingClickListener(GreenMattingSettingDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogFragment.onSaveClick(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogFragment.onResetClick(fragment, v);
                break;
        }
    }
}
