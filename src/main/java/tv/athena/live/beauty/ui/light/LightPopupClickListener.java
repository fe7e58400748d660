/*
 * One listener class serves two buttons of LightCheckUpdatePopupFragment. The action code chosen
 * at construction selects which static handler of the fragment receives the click, along with the
 * fragment and the clicked view.
 */
package tv.athena.live.beauty.ui.light;

import android.view.View;

/**
 * 点击监听
 */
public final class LightPopupClickListener implements View.OnClickListener {
    /**
     * Action code fixed at construction: 0 routes to onConfirmClick, and any other value routes to
     * onCancelClick.
     */
    public final int action;
    public final LightCheckUpdatePopupFragment fragment;

    public LightPopupClickListener(LightCheckUpdatePopupFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                LightCheckUpdatePopupFragment.onConfirmClick(fragment, v);
                break;
            // Every non-zero code lands here, not just 1.
            default:
                LightCheckUpdatePopupFragment.onCancelClick(fragment, v);
                break;
        }
    }
}
