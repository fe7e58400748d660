/*
 * Finds, by reflection, an Activity that reaches a watched object through inner or anonymous class
 * instances, then reports after that Activity's ON_DESTROY whether the watched references are
 * still non-null. Public watch and unwatch calls only queue tasks on an executor. doWatch walks
 * the object graph breadth-first, tryWatch climbs each reached instance's outer-instance fields,
 * and searchLifecycleOwner looks near the outermost instance for a live Activity. A match is
 * stored in observerMap and an observer is attached on the main thread, and its ON_DESTROY posts a
 * delayed leak check followed by an unwatch.
 */
package com.yy.mobile.memory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DownLoadParams;
import com.yy.mobile.util.perf.AppProcessHelperUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.ITaskExecutor;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InnerClassLeakMonitor {
    /**
     * Scene values: 0 disables every scene, the exact value 1 enables all of them, and the flags
     * sit on higher bits so several can be combined in one mask.
     */
    private static final int SCENE_ALL = 1;
    private static final int SCENE_NONE = 0;
    public static final int SCENE_FLAG_A = 1 << 1;
    public static final int SCENE_FLAG_B = 1 << 2;
    /**
     * Number of levels searchLifecycleOwner may still expand, so objects up to three hops from the
     * outermost instance are tested.
     */
    private static final int MAX_SEARCH_LEVEL = 3;
    /**
     * Set once in the constructor; isSceneEnabled returns false in every process but the main one.
     */
    private final boolean isMainProcess;
    private static final String TAG = "InnerClassLeakMonitor";
    /**
     * Created eagerly when the class initializes, so BasicConfig must already hold the application
     * context, because the constructor calls getPackageName on it.
     */
    private static InnerClassLeakMonitor INSTANCE = new InnerClassLeakMonitor();
    /**
     * Shared executor that runs the watch and unwatch tasks for DownLoadParams targets.
     */
    private static ITaskExecutor taskExecutor = YYTaskExecutor.newQueueExecutor();

    /**
     * Written by setScene and read by isSceneEnabled, possibly from different threads.
     */
    private volatile int scene = SCENE_NONE;

    /**
     * Primitive types, filled in the constructor; getReferencedObjects drops child values whose
     * class is in this set.
     */
    private final Set<Class<?>> ignoredClasses = new HashSet<>();
    /**
     * Child values whose class name starts with one of these are never queued, which also drops
     * boxed numbers and strings.
     */
    private final String[] ignoredPrefixes = {"java.", "javax."};
    /**
     * The superclass walk in getReferencedObjects stops at the first class with one of these name
     * prefixes, so framework fields are not read.
     */
    private final String[] ignoredPackagePrefixes = {"android.", "androidx.", "com.android", "java.", "javax."};
    private final ReflectUtils reflectUtils = new ReflectUtils();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each watched object to its observer and is used from executor tasks and from the main
     * thread. An entry holds the object strongly until unwatch or unwatchLater removes it, and
     * keys compare by equals.
     */
    private final Map<Object, LifecycleObserverImpl> observerMap = new ConcurrentHashMap<>();

    private InnerClassLeakMonitor() {
        Context appContext = BasicConfig.getInstance().getAppContext();
        String currentProcessName = AppProcessHelperUtils.getProcessName(appContext);
        // The main process is the one whose name equals the package name; TextUtils.equals accepts
        // a null process name and then yields false.
        isMainProcess = TextUtils.equals(currentProcessName, appContext.getPackageName());
        MLog.logInfo(TAG, "init---");

        this.ignoredClasses.addAll(
                Arrays.asList(
                        boolean.class, char.class, byte.class, short.class, int.class,
                        long.class, float.class, double.class
                )
        );
    }

    public static InnerClassLeakMonitor getInstance() {
        return INSTANCE;
    }

    public void setScene(int scene) {
        MLog.logInfo(TAG, "setScene---scene = " + scene);
        this.scene = scene;
    }

    /**
     * Example: scene 6 (SCENE_FLAG_A | SCENE_FLAG_B) with flag 2 gives 6 & 2 == 2, so true; scene
     * 2 with flag 4 gives 0, so false; scene 1 is true for any flag, but scene 3 is not SCENE_ALL
     * and falls to the mask test.
     */
    public boolean isSceneEnabled(int sceneFlag) {
        return isMainProcess && scene != SCENE_NONE && (scene == SCENE_ALL || (scene & sceneFlag) == sceneFlag);
    }

    /**
     * Returns at once and the walk runs later on an executor. If a later walk for the same object
     * finds an owner, the earlier registration is replaced.
     */
    public void watchObject(Object object, LeakListener leakListener, boolean checkDeeply) {
        if (object == null)
            return;
        // DownLoadParams instances go to the shared taskExecutor with the variant that logs and
        // swallows any Throwable. Everything else goes through YYTaskExecutor.post, where errors propagate.
        if (object instanceof DownLoadParams) {
            taskExecutor.execute(new WatchObjectTask(this, object, leakListener, checkDeeply, 0), 0L);
        } else {
            YYTaskExecutor.post(new WatchObjectTask(this, object, leakListener, checkDeeply, 1));
        }
    }

    /**
     * Seeds the walk with the object itself as the only reference.
     */
    private void watchObjectNow(Object object, LeakListener leakListener, boolean checkDeeply) {
        doWatch(object, new Object[]{object}, leakListener, checkDeeply);
    }

    private void watchObjectSafely(Object object, LeakListener leakListener, boolean checkDeeply) {
        try {
            doWatch(object, new Object[]{object}, leakListener, checkDeeply);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "ignore downloadParam watch error ", e);
        }
    }

    /**
     * getWatchObjects is read when the task runs, not at this call, so the array reflects the
     * monitorable's state at that time.
     */
    public void watchMonitorable(IMonitorable monitorable, LeakListener leakListener, boolean checkDeeply) {
        if (monitorable == null)
            return;
        if (monitorable instanceof DownLoadParams) {
            taskExecutor.execute(new WatchMonitorableTask(this, monitorable, leakListener, checkDeeply, 0), 0L);
        } else {
            YYTaskExecutor.post(new WatchMonitorableTask(this, monitorable, leakListener, checkDeeply, 1));
        }
    }

    private void watchMonitorableNow(IMonitorable monitorable, LeakListener leakListener, boolean checkDeeply) {
        doWatch(monitorable, monitorable.getWatchObjects(), leakListener, checkDeeply);
    }

    private void watchMonitorableSafely(IMonitorable monitorable, LeakListener leakListener, boolean checkDeeply) {
        try {
            doWatch(monitorable, monitorable.getWatchObjects(), leakListener, checkDeeply);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "ignore downloadParam watch error ", e);
        }
    }

    /**
     * Only queues the removal. DownLoadParams targets use unwatch and all others unwatchLater, and
     * both end in a posted Lifecycle.removeObserver.
     */
    public void unwatchObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DownLoadParams) {
            taskExecutor.execute(new UnwatchTask(this, object, 0), 0L);
        } else {
            YYTaskExecutor.post(new UnwatchTask(this, object, 1));
        }
    }

    /**
     * The entry is removed first, so a pending checkLeak for this object finds nothing. If the
     * owner has already been collected, there is no lifecycle to detach from and only the map
     * entry goes.
     */
    private void unwatch(Object object) {
        LifecycleObserverImpl impl = this.observerMap.remove(object);
        if (impl != null) {
            LifecycleOwner owner = (LifecycleOwner) impl.owner.get();
            if (owner != null) {
                Lifecycle lifecycle = owner.getLifecycle();
                this.mainHandler.post(new LifecycleObserverTask(lifecycle, impl, 0));
            }
        }
    }

    /**
     * Same as unwatch, but posts flag 2, which reaches detachObserverLater.
     */
    private void unwatchLater(Object object) {
        LifecycleObserverImpl impl = this.observerMap.remove(object);
        if (impl != null) {
            LifecycleOwner owner = (LifecycleOwner) impl.owner.get();
            if (owner != null) {
                Lifecycle lifecycle = owner.getLifecycle();
                this.mainHandler.post(new LifecycleObserverTask(lifecycle, impl, 2));
            }
        }
    }

    /**
     * Runs on the main thread from CheckLeakTask after the owner's ON_DESTROY. It returns quietly
     * when the object was unwatched meanwhile, when the watch array is null, or when the owner has
     * been collected.
     */
    private void checkLeak(Object object) {
        if (object == null)
            return;
        LifecycleObserverImpl impl = this.observerMap.get(object);
        if (impl == null)
            return;

        // A plain watched object is checked as a one-element array holding itself, so while its
        // entry and owner exist that element is non-null and a leak is reported.
        Object[] objects = object instanceof IMonitorable
                ? ((IMonitorable) object).getWatchObjects() : new Object[]{object};
        LifecycleOwner owner = (LifecycleOwner) impl.owner.get();
        if (objects == null || owner == null)
            return;

        // Each non-null reference is logged, but the listener is called once however many are
        // found.
        boolean leaked = false;
        for (Object o : objects) {
            if (o != null) {
                MLog.logWarn(TAG, "checkLeak---" + owner.getClass().getName()
                        + " may leaked. Cause by " + o.getClass().getName());
                leaked = true;
            }
        }
        if (leaked && impl.listener != null) {
            impl.listener.onLeakDetected(object, owner);
        }
    }

    /**
     * Breadth-first walk from references through reflected fields until tryWatch registers an
     * owner. It has no depth limit, so it stops only on success or when no unseen object remains.
     */
    private void doWatch(Object object, Object[] references, LeakListener listener, boolean checkDeeply) {
        if (references == null || references.length == 0) {
            return;
        }
        MLog.logInfo(TAG, "watch---Begin " + object.getClass());

        // globalTemp holds every object ever queued so getReferencedObjects skips it; checked
        // skips an object queued twice, as when references repeats an entry; watched holds
        // outermost instances already searched.
        HashSet<Object> globalTemp = new HashSet<>();
        HashSet<Object> checked = new HashSet<>();
        HashSet<Object> watched = new HashSet<>();
        LinkedList<Object> queue = new LinkedList<>();
        // Null entries are skipped. With checkDeeply false, every non-null reference becomes a
        // starting point.
        for (Object reference : references) {
            if (reference != null) {
                queue.add(reference);
                globalTemp.add(reference);
                // only the first non-null reference is used in this mode
                if (checkDeeply)
                    break;
            }
        }

        int depth = 0;
        while (!queue.isEmpty()) {
            int size = queue.size();
            for (int i = 0; i < size; i++) {
                Object target = queue.poll();
                if (checked.contains(target))
                    continue;
                checked.add(target);

                // The first success ends the walk, so one call registers at most one owner.
                if (tryWatch(object, target, listener, watched)) {
                    return;
                }

                // Only the starting level reads the target's own class fields even when that class
                // is in an ignored package; at deeper levels a framework class yields no fields.
                queue.addAll(reflectUtils.getReferencedObjects(target, depth == 0, globalTemp));
            }
            depth++;
        }
    }

    /**
     * Returns true only when it registered an observer. Example: for an instance of Holder nested
     * in Adapter nested in MyActivity, the loop reads Holder's field of type Adapter, then
     * Adapter's field of type MyActivity, and stops because MyActivity has no enclosing class, so
     * the activity becomes topObject.
     */
    private boolean tryWatch(Object object, Object reference, LeakListener listener, Set<Object> watched) {
        // Follow the outer-instance fields of nested inner classes up to the outermost instance.
        // Stays null when the reference is no inner class instance or an outer instance can't be read.
        Object topObject = null;
        Object current = reference;
        while (true) {
            Class clazz = current.getClass();
            Class enclosingClass = clazz.getEnclosingClass();
            if (enclosingClass == null) {
                break;
            }
            // Picks the first declared field whose type is exactly the enclosing class. A field
            // typed as a subclass would not match, and a static nested class usually has no such
            // field, which ends the climb.
            Field outerField = null;
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType() == enclosingClass) {
                    outerField = field;
                    break;
                }
            }
            if (outerField == null) {
                break;
            }
            try {
                outerField.setAccessible(true);
                current = outerField.get(current);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                current = null;
            }
            // A null outer instance discards any outer level already reached, so nothing is
            // registered for this reference.
            if (current == null) {
                MLog.logInfo(TAG, "getTopObjectForInnerClass---class " + clazz.getName() + " can not get this$");
                topObject = null;
                break;
            }
            topObject = current;
        }

        // The same outermost instance is searched only once per doWatch call, even when it is
        // reached from many references.
        if (topObject != null && !watched.contains(topObject)) {
            watched.add(topObject);
            LifecycleOwner lifecycleOwner = searchLifecycleOwner(topObject, MAX_SEARCH_LEVEL);
            if (lifecycleOwner != null) {
                MLog.logInfo(TAG, "tryWatch---" + lifecycleOwner.getClass().getName()
                        + " is reference by " + reference.getClass().getName());
                LifecycleObserverImpl impl = new LifecycleObserverImpl(object, lifecycleOwner, listener);
                // A newer registration for the same object replaces the older one. The detach of
                // the older observer is posted before the attach of the new one, and the main
                // handler runs them in that order.
                LifecycleObserverImpl previous = observerMap.put(object, impl);
                if (previous != null) {
                    LifecycleOwner previousOwner = (LifecycleOwner) previous.owner.get();
                    if (previousOwner != null) {
                        this.mainHandler.post(new LifecycleObserverTask(previousOwner.getLifecycle(), previous, 0));
                    }
                }
                Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                // Observer changes are posted to the main looper, where LifecycleRegistry expects
                // addObserver and removeObserver to be called.
                this.mainHandler.post(new LifecycleObserverTask(lifecycle, impl, 1));
                return true;
            }
        }
        return false;
    }

    private boolean startsWithAny(String[] prefixes, String name) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first from object, fetching children only while level is below
     * intermediateLevelCount. With MAX_SEARCH_LEVEL 3, objects at levels 0 to 3 are tested, and
     * the first live owner found wins, nearer levels first.
     */
    private LifecycleOwner searchLifecycleOwner(Object object, int intermediateLevelCount) {
        LinkedList<Object> queue = new LinkedList<>();
        queue.add(object);
        HashSet<Object> globalTemp = new HashSet<>();
        globalTemp.add(object);
        int level = 0;
        while (!queue.isEmpty()) {
            int size = queue.size();
            for (int i = 0; i < size; i++) {
                Object target = queue.poll();
                LifecycleOwner lifecycleOwner = findLifecycleOwnerOf(target);
                if (lifecycleOwner != null) {
                    return lifecycleOwner;
                }
                if (level < intermediateLevelCount) {
                    queue.addAll(reflectUtils.getReferencedObjects(target, level == 0, globalTemp));
                }
            }
            level++;
        }
        return null;
    }

    /**
     * Maps an Activity, a platform or androidx Fragment, or a View to its Activity, and returns
     * null for anything else. The Activity must also implement LifecycleOwner.
     */
    private LifecycleOwner findLifecycleOwnerOf(Object object) {
        if (object == null)
            return null;
        Activity activity = null;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof Fragment) {
            activity = ((Fragment) object).getActivity();
        } else if (object instanceof androidx.fragment.app.Fragment) {
            activity = ((androidx.fragment.app.Fragment) object).getActivity();
        } else if (object instanceof View && ((View) object).getContext() instanceof Activity) {
            activity = (Activity) ((View) object).getContext();
        }
        // A destroyed or finishing Activity yields null, so the search moves on to other objects.
        if (activity != null && (activity.isDestroyed() || activity.isFinishing()))
            return null;
        return activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
    }

    public interface IMonitorable {
        @NonNull
        Object[] getWatchObjects();
    }

    public interface LeakListener {
        void onLeakDetected(Object object, LifecycleOwner lifecycleOwner);
    }

    /**
     * Observer added to the owner's Lifecycle for one watched object. target is held strongly and
     * owner weakly, so this observer does not by itself keep the Activity reachable.
     */
    public static final class LifecycleObserverImpl implements LifecycleObserver {
        public final Object target;
        public final WeakReference owner;
        public final LeakListener listener;

        public LifecycleObserverImpl(Object object, LifecycleOwner owner, LeakListener listener) {
            this.target = object;
            this.owner = new WeakReference<>(owner);
            this.listener = listener;
        }

        /**
         * Schedules the check on the main handler 100 ms after ON_DESTROY; CheckLeakTask then
         * unwatches the target.
         */
        @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
            getMainHandler(getInstance()).postDelayed(new CheckLeakTask(this), 100L);
        }
    }

    /**
     * Inner class, so it can reach the monitor's ignore lists through getOuterMonitor.
     */
    public final class ReflectUtils {
        private InnerClassLeakMonitor getOuterMonitor() {
            return InnerClassLeakMonitor.this;
        }

        /**
         * Returns the non-null field values of object that are not yet in temp and not of an
         * ignored class, and adds each one to temp. Example: for a MyActivity extending
         * android.app.Activity with hasField true, MyActivity's own fields are read and the walk
         * stops at android.app.Activity; with hasField false, an android.widget.TextView gives no
         * fields.
         */
        public LinkedList getReferencedObjects(Object object, boolean hasField, HashSet<Object> temp) {
            InnerClassLeakMonitor monitor = getOuterMonitor();
            LinkedList<Field> fields = new LinkedList<>();
            Class currentClass = object.getClass();
            if (hasField) {
                fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
                currentClass = currentClass.getSuperclass();
            }
            while (currentClass != null) {
                if (dispatchStartsWithAny(monitor, getIgnoredPackagePrefixes(monitor),
                        currentClass.getName())) {
                    break;
                }
                fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
                currentClass = currentClass.getSuperclass();
            }
            LinkedList<Object> children = new LinkedList<>();
            Iterator<Field> iterator = fields.iterator();
            while (iterator.hasNext()) {
                Field field = iterator.next();
                Object child;
                // Static fields are included; field.get ignores the instance for them.
                try {
                    field.setAccessible(true);
                    child = field.get(object);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    child = null;
                }
                // temp is shared across calls in one walk, so an object reached by two paths is
                // returned only once.
                if (child != null && !temp.contains(child)
                        && !getIgnoredClasses(monitor).contains(child.getClass())
                        && !dispatchStartsWithAny(monitor, getIgnoredPrefixes(monitor),
                        child.getClass().getName())) {
                    children.add(child);
                    temp.add(child);
                }
            }
            return children;
        }
    }

    /**
     * flag 0 selects the variant that catches and logs any Throwable; any other value runs doWatch
     * directly.
     */
    private static final class WatchMonitorableTask implements Runnable {
        private final InnerClassLeakMonitor monitor;
        private final IMonitorable monitorable;
        private final LeakListener listener;
        private final boolean checkDeeply;
        private final int flag;

        WatchMonitorableTask(InnerClassLeakMonitor monitor, IMonitorable monitorable,
                             LeakListener listener, boolean checkDeeply, int flag) {
            this.monitor = monitor;
            this.monitorable = monitorable;
            this.listener = listener;
            this.checkDeeply = checkDeeply;
            this.flag = flag;
        }

        @Override
        public void run() {
            switch (flag) {
                case 0:
                    dispatchWatchMonitorableSafely(monitor, monitorable, listener, checkDeeply);
                    break;
                default:
                    dispatchWatchMonitorable(monitor, monitorable, listener, checkDeeply);
                    break;
            }
        }
    }

    /**
     * Same flag scheme as WatchMonitorableTask, with the single object as the only reference.
     */
    private static final class WatchObjectTask implements Runnable {
        private final InnerClassLeakMonitor monitor;
        private final Object object;
        private final LeakListener listener;
        private final boolean checkDeeply;
        private final int flag;

        WatchObjectTask(InnerClassLeakMonitor monitor, Object object,
                        LeakListener listener, boolean checkDeeply, int flag) {
            this.monitor = monitor;
            this.object = object;
            this.listener = listener;
            this.checkDeeply = checkDeeply;
            this.flag = flag;
        }

        @Override
        public void run() {
            switch (flag) {
                case 0:
                    dispatchWatchObjectSafely(monitor, object, listener, checkDeeply);
                    break;
                default:
                    dispatchWatchObject(monitor, object, listener, checkDeeply);
                    break;
            }
        }
    }

    /**
     * Checks first and unwatches after, because unwatch removes the map entry that checkLeak
     * needs.
     */
    private static final class CheckLeakTask implements Runnable {
        private final LifecycleObserverImpl observer;

        CheckLeakTask(LifecycleObserverImpl observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            dispatchCheckLeak(getInstance(), observer.target);
            getInstance().unwatchObject(observer.target);
        }
    }

    /**
     * flag 0 runs unwatch and any other value runs unwatchLater; both remove the map entry and
     * post a detach.
     */
    private static final class UnwatchTask implements Runnable {
        private final InnerClassLeakMonitor monitor;
        private final Object target;
        private final int flag;

        UnwatchTask(InnerClassLeakMonitor monitor, Object target, int flag) {
            this.monitor = monitor;
            this.target = target;
            this.flag = flag;
        }

        @Override
        public void run() {
            switch (flag) {
                case 0:
                    dispatchUnwatch(monitor, target);
                    break;
                default:
                    dispatchUnwatchLater(monitor, target);
                    break;
            }
        }
    }

    /**
     * Reports only the number of watched objects.
     */
    @Override
    public String toString() {
        return "InnerClassLeakMonitor{observerMap: size = " + observerMap.size() + '}';
    }

    private static void addObserverNow(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        lifecycle.addObserver(observer);
    }

    private static void removeObserverNow(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        lifecycle.removeObserver(observer);
    }

    /**
     * Makes the same removeObserver call as removeObserverNow.
     */
    private static void removeObserverLater(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        lifecycle.removeObserver(observer);
    }

    /**
     * These dispatch and accessor methods forward to private members, so the static nested classes
     * and LifecycleObserverTask can call them.
     */
    public static void dispatchWatchObjectSafely(InnerClassLeakMonitor monitor, Object object,
                                                 LeakListener listener, boolean checkDeeply) {
        monitor.watchObjectSafely(object, listener, checkDeeply);
    }

    public static void dispatchWatchObject(InnerClassLeakMonitor monitor, Object object,
                                           LeakListener listener, boolean checkDeeply) {
        monitor.watchObjectNow(object, listener, checkDeeply);
    }

    public static void dispatchWatchMonitorableSafely(InnerClassLeakMonitor monitor, IMonitorable monitorable,
                                                      LeakListener listener, boolean checkDeeply) {
        monitor.watchMonitorableSafely(monitorable, listener, checkDeeply);
    }

    public static void dispatchWatchMonitorable(InnerClassLeakMonitor monitor, IMonitorable monitorable,
                                                LeakListener listener, boolean checkDeeply) {
        monitor.watchMonitorableNow(monitorable, listener, checkDeeply);
    }

    public static void dispatchUnwatch(InnerClassLeakMonitor monitor, Object object) {
        monitor.unwatch(object);
    }

    public static void dispatchUnwatchLater(InnerClassLeakMonitor monitor, Object object) {
        monitor.unwatchLater(object);
    }

    public static void dispatchCheckLeak(InnerClassLeakMonitor monitor, Object object) {
        monitor.checkLeak(object);
    }

    public static void attachObserver(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        addObserverNow(lifecycle, observer);
    }

    public static void detachObserver(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        removeObserverNow(lifecycle, observer);
    }

    public static void detachObserverLater(Lifecycle lifecycle, LifecycleObserverImpl observer) {
        removeObserverLater(lifecycle, observer);
    }

    public static boolean dispatchStartsWithAny(InnerClassLeakMonitor monitor, String[] prefixes, String name) {
        return monitor.startsWithAny(prefixes, name);
    }

    /**
     * Returns the monitor's live set itself, not a copy.
     */
    public static Set getIgnoredClasses(InnerClassLeakMonitor monitor) {
        return monitor.ignoredClasses;
    }

    public static String[] getIgnoredPrefixes(InnerClassLeakMonitor monitor) {
        return monitor.ignoredPrefixes;
    }

    public static String[] getIgnoredPackagePrefixes(InnerClassLeakMonitor monitor) {
        return monitor.ignoredPackagePrefixes;
    }

    public static ReflectUtils getReflectUtils(InnerClassLeakMonitor monitor) {
        return monitor.reflectUtils;
    }

    public static Handler getMainHandler(InnerClassLeakMonitor monitor) {
        return monitor.mainHandler;
    }
}
