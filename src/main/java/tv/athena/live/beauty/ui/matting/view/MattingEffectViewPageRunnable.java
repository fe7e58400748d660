/*
 * Page work for MattingEffectViewPageDialogFragment that runs when this runnable is executed. It
 * either selects a tab or scrolls the pager to a stored position, so the index captured at
 * construction is applied whenever it runs.
 */
package tv.athena.live.beauty.ui.matting.view;

public final class MattingEffectViewPageRunnable implements Runnable {
    public final int action;
    public final MattingEffectViewPageDialogFragment fragment;
    /**
     * Index passed unchanged to the handler; no range check happens here.
     */
    public final int position;

    // Note the argument order: position comes before action.
    public MattingEffectViewPageRunnable(MattingEffectViewPageDialogFragment fragment, int position, int action) {
        this.action = action;
        this.fragment = fragment;
        this.position = position;
    }
    
    @Override
    public final void run() {
        // 0 selects the tab at position; any other code scrolls to that page.
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.selectTabAt(fragment, position);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment.scrollToPage(fragment, position);
                break;
        }
    }
}
