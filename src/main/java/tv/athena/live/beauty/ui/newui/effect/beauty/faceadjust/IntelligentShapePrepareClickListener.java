/*
 * Forwards clicks in IntelligentShapePrepareFragment to one of four static handlers: the two
 * option choices, close and confirm. The action code stored with the fragment at construction
 * picks the handler.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust;

import android.view.View;

public final class IntelligentShapePrepareClickListener implements View.OnClickListener {
    /**
     * 0 is the first option, 1 the second option and 2 close.
     */
    public final int action;
    public final IntelligentShapePrepareFragment fragment;

    public IntelligentShapePrepareClickListener(IntelligentShapePrepareFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment.onOptionOneClick(fragment, v);
                break;
            case 1:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment.onOptionTwoClick(fragment, v);
                break;
            case 2:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment.onCloseClick(fragment, v);
                break;
            // Any other value, including an out-of-range code, is taken as confirm.
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment.onConfirmClick(fragment, v);
                break;
        }
    }
}
