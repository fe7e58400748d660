/*
 * Lets the start and close buttons of IntelligentGuideDialogFragment share one listener class. It
 * forwards the fragment and clicked view to the handler named by the action code.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent;

import android.view.View;

public final class IntelligentGuideClickListener implements View.OnClickListener {
    /**
     * 0 triggers onStartClick; any other value triggers onCloseClick.
     */
    public final int action;
    public final IntelligentGuideDialogFragment fragment;

    public IntelligentGuideClickListener(IntelligentGuideDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentGuideDialogFragment.onStartClick(fragment, v);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentGuideDialogFragment.onCloseClick(fragment, v);
                break;
        }
    }
}
