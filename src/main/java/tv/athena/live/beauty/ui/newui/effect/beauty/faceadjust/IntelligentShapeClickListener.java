/*
 * Dispatches five kinds of clicks in IntelligentShapeCalculateFragment through one listener class:
 * switch camera, close, save, adjust and retry. Each instance is bound to one fragment and one
 * action code, and passes the fragment and the clicked view to the matching static handler.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust;

import android.view.View;

public final class IntelligentShapeClickListener implements View.OnClickListener {
    /**
     * 0 is switch camera, 1 is close, 2 is save and 3 is adjust.
     */
    public final int action;
    public final IntelligentShapeCalculateFragment fragment;

    public IntelligentShapeClickListener(IntelligentShapeCalculateFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment.onSwitchCameraClick(fragment, v);
                break;
            case 1:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment.onCloseClick(fragment, v);
                break;
            case 2:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment.onSaveClick(fragment, v);
                break;
            case 3:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment.onAdjustClick(fragment, v);
                break;
            // Any code outside 0 to 3 is treated as a retry click.
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment.onRetryClick(fragment, v);
                break;
        }
    }
}
