/*
 * Handles two buttons of BeautyEffectViewPageFragment with one listener class. It forwards the
 * fragment and clicked view to the report handler or to the new/old switch handler.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty;

import android.view.View;

public final class BeautyEffectViewPageActionListener implements View.OnClickListener {
    /**
     * 0 routes to invokeReportClick; any other value routes to invokeNewOldSwitchClick.
     */
    public final int action;
    public final BeautyEffectViewPageFragment fragment;

    public BeautyEffectViewPageActionListener(BeautyEffectViewPageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment.invokeReportClick(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment.invokeNewOldSwitchClick(fragment, v);
                break;
        }
    }
}
