/*
 * Reports fragment visibility to Satellite: each resume sends trackContent with parameters taken
 * from the fragment view's tag plus a "first" flag, and each pause sends a leave event. For
 * DialogFragment instances it attaches a full-size TrackLayout to the dialog window's decor view
 * when the fragment's view is created, and again at activity-created only if no overlay was
 * recorded for that fragment's hash code. Fragment keys live in a set from first resume to
 * destroy, and dialog records from view creation to destroy.
 */
package satellite.yy.com.lifecycle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import satellite.yy.com.Satellite;
import satellite.yy.com.layout.TrackLayout;
import satellite.yy.com.library.R;
import satellite.yy.log.SLog;

public class SatelliteFragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {
    private boolean enabled = false;

    /**
     * Maps a DialogFragment's hash code to true once its overlay was added in
     * onFragmentViewCreated, so onFragmentActivityCreated does not add a second one; the entry is
     * removed on destroy.
     */
    private Map<Integer, Boolean> dialogTrackedMap = new HashMap<>(2);

    /**
     * Weak references to fragments resumed and not yet paused, added on resume and removed by
     * identity on pause.
     */
    private ArrayList<WeakReference<Fragment>> resumedFragments = new ArrayList<>();

    /**
     * Keys of fragments already resumed once, used for the "first" flag and cleared when the
     * fragment is destroyed.
     */
    private HashSet<String> resumedFragmentKeys = new HashSet<>();

    /**
     * Same scheme as the activity key: simple class name plus hash code, e.g. "HomeFragment5678";
     * a null fragment gives an empty key.
     */
    private String getFragmentKey(Fragment fragment) {
        if (fragment != null) {
            return fragment.getClass().getSimpleName() + fragment.hashCode();
        }
        return "";
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);

        SLog.info("Satellite", "DialogFragment onFragmentActivityCreated");

        // Runs only for dialog fragments without a recorded overlay, e.g. when getDialog was null
        // at view creation; this path does not write to dialogTrackedMap.
        if (f instanceof DialogFragment) {
            if (!dialogTrackedMap.containsKey(f.hashCode())) {
                SLog.warn("Satellite", "DialogFragment try TrackView");
                Dialog dialog = ((DialogFragment) f).getDialog();
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView instanceof ViewGroup) {
                            // The TrackLayout fills the dialog window and carries the same type
                            // string as the view-created path.
                            TrackLayout trackedLayout = new TrackLayout(f.getContext(), "dailogfragment");
                            ((ViewGroup) decorView)
                                    .addView(trackedLayout,
                                            new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                } else {
                    SLog.warn("Satellite", "DialogFragment  but dialog is null2");
                }
            }
        }
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);

    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        if (f instanceof DialogFragment) {
            try {
                // Forgetting the hash code lets a later dialog fragment with the same hash be
                // overlaid again.
                dialogTrackedMap.remove(f.hashCode());
            } catch (Exception e) {
                SLog.error("Satellite", "remove cahceInfo fail");
            }
        }

        // Removing the key keeps the set limited to live fragments, so a later instance with the
        // same hash starts as first again.
        String activityKey = getFragmentKey(f);
        if (!TextUtils.isEmpty(activityKey)) {
            resumedFragmentKeys.remove(activityKey);
        }
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        // The leave event is sent before the fragment leaves resumedFragments; only the first
        // reference to this exact instance is removed.
        Satellite.INSTANCE.trackContent(f, false, null);

        for (Iterator<WeakReference<Fragment>> it = resumedFragments.iterator(); it.hasNext(); ) {
            if (it.next().get() == f) {
                it.remove();
                break;
            }
        }
        super.onFragmentPaused(fm, f);
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);
    }

    @Override
    public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);

    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        Object object = null;
        if (f.getView() != null) {
            // Extra parameters come from a tag on the fragment's root view; a fragment with no
            // view sends only the "first" flag.
            object = f.getView().getTag(R.id.o0);
        }
        Map map = new HashMap();
        if (object != null) {
            try {
                // A Map tag is copied entry by entry; any other object is sent as its toString
                // under "sateParam", e.g. tag 42 gives {sateParam=42}.
                if (object instanceof Map) {
                    map.putAll((Map) object);
                } else {
                    map.put("sateParam", object.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String fragmentKey = getFragmentKey(f);
        // "first" is written after the tag entries, so it overrides a "first" key from the tag;
        // e.g. tag {tab=home} on first resume gives {tab=home, first=1}.
        map.put("first", resumedFragmentKeys.contains(fragmentKey) ? "0" : "1");

        SLog.verbose("Satellite_", "onFragmentResumed:###### "+map);
        Satellite.INSTANCE.trackContent(f, true, map);

        // The key is recorded only after tracking, so this resume itself still reads as first.
        if (!TextUtils.isEmpty(fragmentKey)) {
            resumedFragmentKeys.add(fragmentKey);
        }

        resumedFragments.add(new WeakReference<>(f));


        super.onFragmentResumed(fm, f);
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle
            savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);

        SLog.info("Satellite", "DialogFragment onFragmentViewCreated");
        if (f instanceof DialogFragment) {
            // getDialog can be null here, e.g. when showsDialog is false and the fragment is
            // embedded like a normal one; then only a warning is logged.
            Dialog dialog = ((DialogFragment) f).getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView instanceof ViewGroup) {
                        TrackLayout trackedLayout = new TrackLayout(f.getContext(), "dailogfragment");
                        ((ViewGroup) decorView)
                                .addView(trackedLayout,
                                        new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // Recorded only after the overlay is actually added, so
                        // onFragmentActivityCreated tries again when any step here fell through.
                        dialogTrackedMap.put(f.hashCode(), true);
                    }
                }
            } else {
                SLog.warn("Satellite", "DialogFragment  but dialog is null");
            }
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
    }
}
