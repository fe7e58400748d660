/*
 * Adds lifecycle bookkeeping to MvpFragment: it keeps paused, hidden and selected flags and
 * forwards attach, pause, resume, stop, hidden, selection, destroy and detach events to listeners.
 * Two kinds of listener are notified, in this order: one optional listener set per instance, then
 * every listener in a static list shared by all BaseFragment objects. Both are held through
 * WeakReference, so registering does not keep a listener alive; a collected one is skipped and
 * later dropped by pruneDeadListeners. onSelected and onUnSelected are not framework callbacks, so
 * the code that owns the fragment must call them.
 */
package com.yy.mobile.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.yy.mobile.framework.immersion.ImmersionBar;
import com.yy.mobile.framework.mvp.MvpFragment;
import com.yy.mobile.framework.mvp.MvpPresenter;
import com.yy.mobile.framework.mvp.MvpView;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment<P extends MvpPresenter<V>, V extends MvpView> extends MvpFragment<P, V> {
    /**
     * Created lazily by the first addLifeCycleListener call and never reset, so listeners added
     * here receive callbacks from every BaseFragment instance until they are collected.
     */
    private static List<WeakReference<ILifeCycleListener>> sLifefCycleListenerList;
    private boolean mPaused = false;
    private boolean mHiddened = false;
    /**
     * Starts true, so a fragment counts as selected until onUnSelected runs.
     */
    private boolean mSelected = true;
    /**
     * The single per-instance listener, set by setInstanceLifeCycleListener and cleared in
     * onDestroy; it is notified before the shared list.
     */
    private WeakReference<ILifeCycleListener> lifeCycleListener;

    /**
     * Called at the end of each callback, after its for-each loop, because removing from an
     * ArrayList while a for-each walks it would throw ConcurrentModificationException.
     */
    private static void pruneDeadListeners() {
        if (sLifefCycleListenerList != null) {
            // Walks from the last index down so removing index i never shifts an entry still to be
            // visited; for [A, dead, B] it keeps B at 2, removes 1, then keeps A at 0, leaving [A,
            // B].
            for (int i = FP.sizeOf(sLifefCycleListenerList) - 1; i >= 0; i--) {
                WeakReference<ILifeCycleListener> ref = sLifefCycleListenerList.get(i);
                if ((ref != null ? ref.get() : null) == null) {
                    sLifefCycleListenerList.remove(i);
                }
            }
        }
    }

    /**
     * A null listener is ignored and duplicates are not checked, so adding the same listener twice
     * makes it receive every callback twice.
     */
    public static void addLifeCycleListener(ILifeCycleListener lifeCycleListener) {
        if (lifeCycleListener != null) {
            if (sLifefCycleListenerList == null) {
                sLifefCycleListenerList = new ArrayList<>();
            }
            sLifefCycleListenerList.add(new WeakReference<>(lifeCycleListener));
        }
    }

    /**
     * The base version does nothing and returns false; onViewCreated calls it only when immersion
     * is supported, and subclasses override it to act on the created view.
     */
    public boolean handleStatusBar(View view) {
        return false;
    }

    public Boolean isDestroyFragment() {
        return true;
    }

    public boolean isHiddened() {
        return mHiddened;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            // onAttach(Activity) already notified the listeners during super.onAttach.
            return;
        }
        // Reached only when the fragment has no Activity host, so this overload notifies in place
        // of onAttach(Activity).
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onAttach(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            // A collected entry yields null from get and is skipped here, then removed by the
            // prune call below.
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onAttach(this);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onDestroy(this);
            }
            // Cleared after notifying, so the instance listener gets no onDetach or later
            // callbacks unless it is set again.
            lifeCycleListener = null;
        }
        // The shared list is not cleared here, so its listeners still receive onDetach for this
        // fragment.
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onDestroy(this);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onDetach(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onDetach(this);
                }
            }
        }

        pruneDeadListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Stored before super runs, so isHiddened already returns the new value in any code
        // reached from super and in every listener.
        mHiddened = hidden;
        super.onHiddenChanged(hidden);
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onHiddenChanged(this, hidden);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onHiddenChanged(this, hidden);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause, so isPaused is still false during super but true for every
        // listener.
        mPaused = true;
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onPause(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onPause(this);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume, so isPaused is already false while super and the
        // listeners run.
        mPaused = false;
        super.onResume();
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onResume(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onResume(this);
                }
            }
        }

        pruneDeadListeners();
    }

    /**
     * The owner must call this; it notifies with selected = true even when mSelected was already
     * true, so repeated calls repeat the callback.
     */
    public void onSelected() {
        mSelected = true;
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onSelectedChanged(this, true);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onSelectedChanged(this, true);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onStop() {
        // Only forwards the event; unlike pause and resume it changes no flag.
        super.onStop();
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onStop(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onStop(this);
                }
            }
        }
        pruneDeadListeners();
    }

    /**
     * Counterpart of onSelected with selected = false; it also notifies on every call, whether or
     * not the state changed.
     */
    public void onUnSelected() {
        mSelected = false;
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onSelectedChanged(this, false);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onSelectedChanged(this, false);
                }
            }
        }
        pruneDeadListeners();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // handleStatusBar runs only when ImmersionBar.isSupportImmersion() returns true, and its return value is
        // ignored.
        if (ImmersionBar.isSupportImmersion()) {
            handleStatusBar(view);
        }
    }

    /**
     * Replaces any earlier instance listener, and null clears it. Only a weak reference is kept,
     * so the caller must hold the listener strongly or its callbacks stop once it is collected.
     */
    public void setInstanceLifeCycleListener(ILifeCycleListener lifeCycleListener1) {
        if (lifeCycleListener1 == null) {
            lifeCycleListener = null;
        } else {
            lifeCycleListener = new WeakReference<>(lifeCycleListener1);
        }
    }

    /**
     * The base version ignores the color and only writes a log line; subclasses override it to use
     * the color.
     */
    public void setRefreshLayoutBg(int color) {
        MLog.logInfo("RefreshLayout", "do nothing, please overwrite this");
    }

    /**
     * Notifies the same listeners as onAttach(Context). When both overloads run for one attach,
     * only this one notifies, so the listeners' onAttach(BaseFragment) arrives once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (lifeCycleListener != null) {
            ILifeCycleListener listener = lifeCycleListener.get();
            if (listener != null) {
                listener.onAttach(this);
            }
        }
        if (sLifefCycleListenerList != null) {
            for (WeakReference<ILifeCycleListener> ref : sLifefCycleListenerList) {
                ILifeCycleListener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.onAttach(this);
                }
            }
        }

        pruneDeadListeners();
    }

    /**
     * Each callback receives the fragment itself, so one shared listener can tell which
     * BaseFragment raised the event.
     */
    public static interface ILifeCycleListener {
        void onAttach(BaseFragment fragment);

        void onStop(BaseFragment fragment);

        void onHiddenChanged(BaseFragment fragment, boolean hiden);

        void onDestroy(BaseFragment fragment);

        void onDetach(BaseFragment fragment);

        void onSelectedChanged(BaseFragment fragment, boolean selected);

        void onPause(BaseFragment fragment);

        void onResume(BaseFragment fragment);
    }

    /**
     * Gives every callback an empty body, so a listener can extend this class and override only
     * the events it needs.
     */
    public static class SimpleLifeCycleListener implements ILifeCycleListener {
        @Override
        public void onAttach(BaseFragment fragment) {
        }

        @Override
        public void onStop(BaseFragment fragment) {
        }

        @Override
        public void onHiddenChanged(BaseFragment fragment, boolean hiden) {
        }

        @Override
        public void onDestroy(BaseFragment fragment) {
        }

        @Override
        public void onDetach(BaseFragment fragment) {
        }

        @Override
        public void onSelectedChanged(BaseFragment fragment, boolean selected) {
        }

        @Override
        public void onPause(BaseFragment fragment) {
        }

        @Override
        public void onResume(BaseFragment fragment) {
        }
    }

}
