/*
 * Runnable that, when run, has GreenMattingTakeColorFragment either relayout its color views or
 * finish view setup after layout, depending on the action code. It holds no state besides the
 * fragment and the code.
 */
package tv.athena.live.beauty.ui.matting.view;

public final class GreenMattingTakeColorRunnable implements Runnable {
    /**
     * 0 calls relayoutColorViews on the nested onViewCreated class; any other value calls
     * initViewAfterLayout.
     */
    public final int action;
    public final GreenMattingTakeColorFragment fragment;

    public GreenMattingTakeColorRunnable(GreenMattingTakeColorFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment$onViewCreated$3.relayoutColorViews(fragment);
                break;
            default:
                tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment.initViewAfterLayout(fragment);
                break;
        }
    }
}
