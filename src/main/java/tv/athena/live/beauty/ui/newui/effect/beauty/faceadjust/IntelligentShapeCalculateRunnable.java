/*
 * Runnable that serves two different fragments. Code 0 reports a finished calculation to
 * IntelligentShapeCalculateFragment, and any other code refreshes the list in
 * FaceAdjustEffectFragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust;

import androidx.fragment.app.Fragment;

public final class IntelligentShapeCalculateRunnable implements Runnable {
    public final int action;
    /**
     * Held as a plain Fragment and cast when run. It must be an IntelligentShapeCalculateFragment
     * for code 0 and a FaceAdjustEffectFragment otherwise, or run throws ClassCastException.
     */
    public final Fragment fragment;

    public IntelligentShapeCalculateRunnable(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment$calculate$1.onCalculateFinished((tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment)fragment);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustEffectFragment.refreshFaceAdjustList((tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustEffectFragment)fragment);
                break;
        }
    }
}
