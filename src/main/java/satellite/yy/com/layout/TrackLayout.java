/*
 * A FrameLayout that watches touches reaching its onTouchEvent. On a finger-down, it finds the
 * clickable views under the touch point across the whole window. It then replaces their click
 * listeners with tracking wrappers, so the later click is reported to Satellite with this layout's
 * page id and activity name. Every non-null touch is first passed to the static listener, and
 * FrameLayout then handles it as usual. The hit test walks the view tree recursively, comparing
 * against global visible rectangles held in one reused Rect. Listeners that are already wrapped
 * are detected and left alone.
 */
package satellite.yy.com.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;

import satellite.yy.log.SLog;

public class TrackLayout extends FrameLayout {

    /**
     * Overwritten by each isPointInView call, so no Rect is allocated per view.
     */
    private Rect visibleRect = new Rect();

    /**
     * Static, so every TrackLayout instance shares one listener. It is called on every non-null
     * touch, before any hit test.
     */
    public static TrackListener listener;

    /**
     * Passed to the wrappers as their clickType. Only the className constructor sets pageId and
     * activityName, so a layout inflated from XML keeps "0" and "".
     */
    private String pageId = "0";
    private String activityName = "";

    /**
     * Returns the views to wrap under the point. An invisible view, or one that does not contain
     * the point, gives an empty list and stops the descent. An AdapterView is added itself and
     * then searched, so both item clicks and clickable item children are found. Other ViewGroups
     * are only searched. A plain view is added only if it is clickable.
     */
    private ArrayList<View> collectClickable(View view, int x, int y) {
        ArrayList<View> views = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !isPointInView(view, x, y)) return views;

        if (view instanceof AdapterView) { // listView,GridView
            views.add(view);
            collectChildren((ViewGroup) view, x, y, views);
            return views;
        }
        if (view instanceof ViewGroup) {
            collectChildren((ViewGroup) view, x, y, views);
            return views;
        }
        if (view.isClickable()) views.add(view);
        return views;
    }

    /**
     * A child whose subtree yields nothing is still added if it is visible, clickable and contains
     * the point. This covers clickable ViewGroups with no clickable descendant. A clickable
     * ViewGroup whose subtree does yield views is not added itself.
     */
    private void collectChildren(ViewGroup parent, int x, int y, ArrayList<View> views) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ArrayList<View> childViews = collectClickable(child, x, y);
            if (!childViews.isEmpty()) {
                views.addAll(childViews);
            } else {
                if (child.getVisibility() == View.VISIBLE && child.isClickable() && isPointInView(child, x, y)) {
                    views.add(child);
                }
            }
        }
    }

    /**
     * x and y must be in window coordinates, the same frame getGlobalVisibleRect reports in and
     * the one onTouchEvent computes.
     */
    private boolean isPointInView(View view, int x, int y) {
        view.getGlobalVisibleRect(visibleRect);
        return visibleRect.contains(x, y);
    }

    /**
     * View has no public getter for its click listener, so this reads View's private mListenerInfo
     * and then its mOnClickListener field. AutoCompleteTextView is excluded outright. A view that
     * is already wrapped, or whose listener is not an OnClickListener, is left as is. Any
     * reflection or runtime failure is printed, and the view stays unwrapped.
     */
    private void wrapClickListener(View view, MotionEvent event) {
        if (view instanceof AutoCompleteTextView){
            return;
        }
        if (view.hasOnClickListeners()) {
            try {
                Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
                listenerInfoField.setAccessible(true);
                Object listenerInfo = listenerInfoField.get(view);
                Field onClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                Object onClickListener = onClickListenerField.get(listenerInfo);
                if (onClickListener instanceof ViewClickWrapper) return;
                if (!(onClickListener instanceof View.OnClickListener)) return;
                view.setOnClickListener(new ViewClickWrapper((OnClickListener) onClickListener, pageId,activityName));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps even when no item listener is set, passing null as the delegate, which the wrapper
     * tolerates. Some AdapterView subclasses, such as Spinner, reject an item click listener with
     * a RuntimeException; it is caught and printed.
     */
    private void wrapItemClickListener(AdapterView view, MotionEvent event) {
        AdapterView.OnItemClickListener itemClickListener = view.getOnItemClickListener();
        if (itemClickListener instanceof ViewItemClickWrapper) return;
        ViewItemClickWrapper pointItemClickWrapper = new ViewItemClickWrapper(itemClickListener, pageId,activityName);
        try {
            view.setOnItemClickListener(pointItemClickWrapper);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the root view when no android.R.id.content view exists.
     */
    private View getContentView() {
        View decorView = getRootView();
        View contentView = decorView.findViewById(android.R.id.content);
        return contentView != null ? contentView : decorView;
    }


    public interface TrackListener {
        void onTrackTouch(MotionEvent event);
    }

    /**
     * activityName is set only when the context is an Activity. Any other context throws
     * ClassCastException, which is printed, and activityName stays empty.
     */
    public TrackLayout(@NonNull Context context, String className) {
        super(context);
        pageId = className;

        try {
            activityName = ((Activity) context).getClass().getCanonicalName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TrackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return super.onTouchEvent(event);
        SLog.verbose("TrackLayout", "#mTrackListener = " + listener);
        if (listener != null) listener.onTrackTouch(event);

        // Masking the action means multi-touch pointer bits cannot hide a down event. Event
        // coordinates are local to this layout, so adding its window location converts them to
        // window coordinates. The search starts at the root view, not at this layout.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            getLocationInWindow(location);
            int x = (int) event.getX() + location[0];
            int y = (int) event.getY() + location[1];
            View content = getRootView();
            ArrayList<View> views = collectClickable(content, x, y);
            for (View view : views) {
                if (view instanceof AdapterView) {
                    wrapItemClickListener((AdapterView) view, event);
                } else {
                    wrapClickListener(view, event);
                }
            }
        }


        // FrameLayout's result is returned unchanged, so wrapping never changes how the touch is
        // handled.
        return super.onTouchEvent(event);
    }
}
