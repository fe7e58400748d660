/*
 * Scroll listener for list views that pauses image loading while the list moves and resumes it
 * when the list stops, then passes every scroll callback on to an optional wrapped listener. Two
 * flags choose whether touch scrolling, flinging, or both pause loading.
 */
package com.yy.mobile.framework.image;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.yy.mobile.framework.imageloader.ImageLoader;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener wrappedListener;


    public PauseOnScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this(pauseOnTouchScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling, AbsListView.OnScrollListener listener) {
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        wrappedListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


        // Idle always resumes requests regardless of the flags, so a pause from either moving
        // state is undone once scrolling stops. A moving state whose flag is off leaves the loader
        // as it was.
        switch (scrollState) {
            // When the user's finger leaves the screen but the fling motion is still executing
            case OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    ImageLoader.pauseRequests();
                }
                break;
            // While the user scrolls with a finger on the screen
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnTouchScroll) {
                    ImageLoader.pauseRequests();
                }
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.resumeRequests();
                break;
        }

        // Forwarded after the loader is paused or resumed; a null wrapped listener just skips
        // forwarding.
        if (null != wrappedListener) {
            wrappedListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != wrappedListener) {
            wrappedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
