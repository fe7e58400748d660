/*
 * As activity lifecycle callbacks, it reports page enter and leave for each activity to Satellite,
 * marking whether a resume is the instance's first, and signals foreground when the first activity
 * starts and background when the last started one stops. On creation it lays a full-size
 * TrackLayout over the decor view of activities outside the no-track whitelist. It then registers
 * one shared SatelliteFragmentLifecycle recursively on FragmentActivity fragment managers and
 * unregisters it on destroy. Activity keys stay in a set from first tracked resume until destroy.
 */
package satellite.yy.com.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import satellite.yy.com.Satellite;
import satellite.yy.com.layout.TrackLayout;
import satellite.yy.log.SLog;

public class SatelliteActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * One instance is shared by every FragmentActivity, so its first-resume keys and dialog
     * records span all activities.
     */
    private SatelliteFragmentLifecycle fragmentLifecycle = new SatelliteFragmentLifecycle();

    /**
     * Builds an identity key from simple class name plus hash code, e.g. MainActivity with hash
     * 1234 gives "MainActivity1234"; null gives an empty key that callers skip when storing.
     */
    private String getActivityKey(Activity activity) {
        if (activity != null) {
            return activity.getClass().getSimpleName() + activity.hashCode();
        }
        return "";
    }


    /**
     * Weak references to activities started but not yet stopped; going from empty to non-empty
     * marks foreground and back to empty marks background.
     */
    private ArrayList<WeakReference<Activity>> startedActivities = new ArrayList<>();

    /**
     * Keys of live activities that have been resumed and tracked at least once; each is removed
     * when its activity is destroyed.
     */
    private HashSet<String> resumedActivityKeys = new HashSet<>();

    public boolean isInNoTrackWhitelist(Activity activity) {
        if (activity == null) return false;
        // Canonical name is null for anonymous and local classes, so those are never whitelisted;
        // a null or empty whitelist also yields false.
        String name = activity.getClass().getCanonicalName();
        if (name == null) return false;
        CopyOnWriteArrayList<String> noTrackWhitelist = Satellite.INSTANCE.getNoTrackWhitelist();
        return noTrackWhitelist != null && !noTrackWhitelist.isEmpty() ? noTrackWhitelist.contains(name) : false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            if (isInNoTrackWhitelist(activity)) {
                SLog.info("Satellite", "onActivityCreated whitelist");
                // whitelisted activities are not tracked at all, fragments included
                return;
            } else {
                View decorView = null;
                try {
                    // peekDecorView returns null when no decor exists yet; getDecorView then
                    // creates it so the overlay can be attached during creation.
                    decorView = activity.getWindow().peekDecorView();
                    if (decorView == null) {
                        decorView = activity.getWindow().getDecorView();
                    }
                } catch (Exception e) {
                    SLog.error("Satellite", "onActivityCreated decorView NullPointerException");
                }

                // The TrackLayout covers the whole window as the decor view's last child; if the
                // decor lookup threw, no overlay is added but fragment callbacks still get
                // registered below.
                if (decorView != null && decorView instanceof ViewGroup) {
                    TrackLayout trackedLayout = new TrackLayout(activity, "activity");
                    ((ViewGroup) decorView)
                            .addView(trackedLayout,
                                    new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
        // The true flag registers recursively, so child fragments nested inside other fragments
        // are reported as well.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycle, true);
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(fragmentLifecycle);
        }

        // Dropping the key keeps the set limited to live activities and lets a later instance with
        // the same hash code count as a first resume again.
        String activityKey = getActivityKey(activity);
        if (!TextUtils.isEmpty(activityKey)) {
            resumedActivityKeys.remove(activityKey);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Leaving is reported with no extra parameters.
        Satellite.INSTANCE.trackPage(activity, false, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        HashMap<String, String> param = new HashMap<>();
        String activityKey = getActivityKey(activity);
        // "first" is "1" on an instance's first tracked resume and "0" on later ones, e.g.
        // returning from a child activity gives "0".
        param.put("first", resumedActivityKeys.contains(activityKey) ? "0" : "1");

        // An activity whose shouldIgnore returns true is neither tracked nor recorded, so its
        // first tracked resume still reads "1".
        if (activity instanceof ISatelliteIgnore) {
            if (!((ISatelliteIgnore) activity).shouldIgnore()) {
                Satellite.INSTANCE.trackPage(activity, true, param);

                if (!TextUtils.isEmpty(activityKey)) {
                    resumedActivityKeys.add(activityKey);
                }
            }
        } else {
            Satellite.INSTANCE.trackPage(activity, true, param);
            if (!TextUtils.isEmpty(activityKey)) {
                resumedActivityKeys.add(activityKey);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities.isEmpty() && activity != null) {
            Satellite.INSTANCE.onForeground();
        }
        startedActivities.add(new WeakReference<>(activity));
    }
    @Override
    public void onActivityStopped(Activity activity) {

        if (activity != null) {
            for (Iterator<WeakReference<Activity>> it = startedActivities.iterator(); it.hasNext(); ) {
                // Matches by identity and removes just one entry; background fires once the list
                // empties.
                if (it.next().get() == activity) {
                    it.remove();
                    break;
                }
            }
            if (startedActivities.isEmpty()) {
                Satellite.INSTANCE.onBackground();
            }
        }
    }
}
