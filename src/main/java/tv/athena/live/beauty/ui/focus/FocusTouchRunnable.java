/*
 * Wraps a call to one of two static touch handlers on EntShowLiveCameraFocusFragment in a
 * Runnable. The fragment, layout, MotionEvent and action index are fixed at construction, and
 * run() later passes the same three objects to the chosen handler.
 */
package tv.athena.live.beauty.ui.focus;

import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/***
 * Runs one of the fragment's touch actions, chosen by the action index.
 */
public final class FocusTouchRunnable implements Runnable {

    public final int action;

    public final EntShowLiveCameraFocusFragment fragment;

    public final ConstraintLayout layout;

    /**
     * Stored as the same object reference, so run() sees whatever state the event holds when it
     * finally executes.
     */
    public final MotionEvent event;

    public FocusTouchRunnable(EntShowLiveCameraFocusFragment fragment, ConstraintLayout layout, MotionEvent event, int action) {
        this.action = action;
        this.fragment = fragment;
        this.layout = layout;
        this.event = event;
    }

    @Override
    public final void run() {
        // Only 0 selects runPlaceFocusAndHide; any other index, negatives included, goes to
        // runPositionAndShow.
        switch (action) {
            case 0: {
                EntShowLiveCameraFocusFragment.runPlaceFocusAndHide(fragment, layout, event);
                break;
            }
            default: {
                EntShowLiveCameraFocusFragment.runPositionAndShow(fragment, layout, event);
                break;
            }
        }
    }
}
