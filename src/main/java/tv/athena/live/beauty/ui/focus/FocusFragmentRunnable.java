/*
 * Wraps a call to one of two static methods on EntShowLiveCameraFocusFragment in a Runnable, with
 * the fragment and an action index fixed at construction.
 */
package tv.athena.live.beauty.ui.focus;

/***
 * Runs one of the fragment's actions, chosen by the action index.
 */
public final class FocusFragmentRunnable implements Runnable {

    public final int action;

    public final EntShowLiveCameraFocusFragment fragment;

    public FocusFragmentRunnable(EntShowLiveCameraFocusFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Only 0 selects runCacheRootSize; every other value, negatives included, falls to
        // runRefreshViewSize.
        switch (action){
            case 0: {
                EntShowLiveCameraFocusFragment.runCacheRootSize(fragment);
                break;
            }
            default: {
                EntShowLiveCameraFocusFragment.runRefreshViewSize(fragment);
                break;
            }
        }
    }
}
