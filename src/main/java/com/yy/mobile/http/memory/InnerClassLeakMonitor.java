/*
 * Watches objects for leaks tied to an Android screen. It walks an object's fields breadth-first
 * by reflection, looking for an inner-class instance whose chain of enclosing-instance fields
 * leads to an object that can reach a live Activity (which is also a LifecycleOwner) within three
 * references. On a match it records a LifecycleObserverImpl in observerMap and posts its
 * registration to the main thread. On the owner's ON_DESTROY an ObserverCleanupTask runs 100 ms
 * later: checkLeak reports any watch objects still non-null, then unwatchAsync drops the entry and
 * posts observer removal. isEnabledFor gates callers by process and by a scene bitmask.
 */
package com.yy.mobile.http.memory;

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
     * A scene of exactly 1 enables every flag in isEnabledFor.
     */
    private static final int SCENE_ALL = 1;

    /**
     * Single-bit flags (2 and 4) that callers pass to isEnabledFor; they can be OR-ed into one
     * scene value.
     */
    public static final int SCENE_FLAG_2 = 1 << 1;
    public static final int SCENE_FLAG_4 = 1 << 2;

    /**
     * Value 3; as a scene it enables flag 2 but not flag 4, because 3 is not SCENE_ALL and 3 & 4
     * == 0.
     */
    private static final int SCENE_FLAG_3 = SCENE_FLAG_2 | 1;
    /**
     * Default scene; isEnabledFor returns false for every flag while it is set.
     */
    private static final int SCENE_OFF = 0;

    private static final String TAG = "InnerClassLeakMonitor";


    /**
     * Created eagerly, so BasicConfig must already hold the app context when this class is first
     * used.
     */
    private static InnerClassLeakMonitor INSTANCE = new InnerClassLeakMonitor();

    /**
     * Filled in the constructor; collectReferences skips field values whose class is in this set.
     */
    private final Set<Class<?>> primitiveClasses = new HashSet<>();
    /**
     * Field values whose class name starts with one of these prefixes (strings, boxed numbers,
     * collections) are not followed during the walk.
     */
    private final String[] javaPrefixes = new String[]{"java.", "javax."};
    /**
     * The superclass walk in collectReferences stops at the first class whose name starts with one
     * of these, so platform-declared fields are not collected.
     */
    private final String[] frameworkPrefixes = new String[]{"android.", "androidx.", "com.android", "java.", "javax."};


    private final ReflectUtils reflectUtils = new ReflectUtils();
    /**
     * Computed once; outside the main process isEnabledFor always returns false.
     */
    private final boolean isMainProcess;
    /**
     * Lifecycle observers are added and removed only through posts to this handler, so those calls
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the object passed to a watch call and holding it strongly until unwatch or
     * unwatchOnDestroy removes it. Written from executor threads and read on the main thread in
     * checkLeak.
     */
    private final Map<Object, LifecycleObserverImpl> observerMap = new ConcurrentHashMap<>();
    /**
     * Runs the tasks for DownLoadParams objects; all other objects go through YYTaskExecutor.post.
     */
    private static ITaskExecutor taskExecutor = YYTaskExecutor.newQueueExecutor();

    /**
     * Written by setScene and read by isEnabledFor, possibly on different threads.
     */
    private volatile int scene = SCENE_OFF;

    private InnerClassLeakMonitor() {
        Context applicationContext = BasicConfig.getInstance().getAppContext();
        String processName = AppProcessHelperUtils.getProcessName(applicationContext);
        // The process counts as main when its name equals the package name.
        isMainProcess = TextUtils.equals(processName, applicationContext.getPackageName());
        MLog.logInfo(TAG, "init---");
        primitiveClasses.addAll(
                Arrays.asList(
                        Boolean.TYPE,
                        Character.TYPE,
                        Byte.TYPE,
                        Short.TYPE,
                        Integer.TYPE,
                        Long.TYPE,
                        Float.TYPE,
                        Double.TYPE
                )
        );
    }

    /**
     * Runs from ObserverCleanupTask after the owner is destroyed. It acts only if obj is still in
     * observerMap and the weakly held owner has not been collected. Every non-null watch object is
     * logged, but the listener is called at most once.
     */
    void checkLeak(Object watchedObject) {
        if (watchedObject == null) return;
        LifecycleObserverImpl lifecycleObserver = observerMap.get(watchedObject);
        if (lifecycleObserver != null) {
            // For an IMonitorable, the watch objects are read again now rather than reused from
            // watch time, so entries the object has since nulled do not count.
            Object[] watchObjects = watchedObject instanceof IMonitorable ? ((IMonitorable) watchedObject).getWatchObjects() : new Object[]{watchedObject};
            LifecycleOwner owner = (LifecycleOwner) lifecycleObserver.ownerRef.get();
            if (watchObjects != null && owner != null) {
                boolean flag = false;
                int length = watchObjects.length;

                for (int i = 0; i < length; ++i) {
                    Object objectWatch = watchObjects[i];
                    if (objectWatch != null) {
                        MLog.logWarn(TAG, "checkLeak---" + owner.getClass().getName() + " may leaked. Cause by " + objectWatch.getClass().getName());
                        flag = true;
                    }
                }

                if (flag) {
                    LeakListener listener = lifecycleObserver.listener;
                    if (listener != null) {
                        listener.onLeaked(watchedObject, owner);
                    }
                }

            }
        }
    }

    /**
     * Resolves an Activity, a platform or androidx Fragment, or a View whose context is directly
     * an Activity to that Activity. It returns null when the Activity is destroyed or finishing,
     * or is not a LifecycleOwner. A View whose context only wraps an Activity yields null.
     */
    private LifecycleOwner findLifecycleOwner(Object object) {
        if (object == null) return null;

        Activity topActivity = null;
        if (object instanceof Activity) {
            topActivity = (Activity) object;
        } else if (object instanceof Fragment) {
            topActivity = ((Fragment) object).getActivity();
        } else if (object instanceof androidx.fragment.app.Fragment) {
            topActivity = ((androidx.fragment.app.Fragment) object).getActivity();
        } else if (object instanceof View) {
            Context context = ((View) object).getContext();
            if (context instanceof Activity) {
                topActivity = (Activity) context;
            }
        }
        if (topActivity != null && (topActivity.isDestroyed() || topActivity.isFinishing())) return null;
        if (topActivity instanceof LifecycleOwner) return (LifecycleOwner) topActivity;
        return null;
    }

    /**
     * Same as watchObject but logs and swallows any Throwable; the async entry points use it for
     * DownLoadParams objects.
     */
    void watchObjectSafely(Object obj, LeakListener listener, boolean firstOnly) {
        try {
            Object[] targets = {obj};
            watchObjects(obj, targets, listener, firstOnly);
        } catch (Throwable t) {
            MLog.logTraceFormat(TAG, "ignore downloadParam watch error ", t);
        }
    }

    /**
     * Guarded counterpart of watchMonitorable; a Throwable from getWatchObjects or the walk is
     * logged and ignored.
     */
    void watchMonitorableSafely(IMonitorable monitorable, LeakListener listener, boolean firstOnly) {
        try {
            Object[] watchObjects = monitorable.getWatchObjects();
            watchObjects(monitorable, watchObjects, listener, firstOnly);
        } catch (Throwable t) {
            MLog.logTraceFormat(TAG, "ignore downloadParam watch error ", t);
        }
    }

    /**
     * Removes the entry and posts observer removal (action 1). It does nothing if obj is not
     * watched or the owner has already been collected.
     */
    void unwatch(Object obj) {
        LifecycleObserverImpl lifecycleObserverImpl = observerMap.remove(obj);
        if (lifecycleObserverImpl != null) {
            LifecycleOwner owner = (LifecycleOwner) lifecycleObserverImpl.ownerRef.get();
            if (owner != null) {
                Lifecycle lifecycle = owner.getLifecycle();
                mainHandler.post(new LifecycleTask(lifecycle, lifecycleObserverImpl, 1));
            }
        }
    }

    /**
     * Behaves the same as unwatch; LifecycleTask treats actions 1 and 2 alike.
     */
    void unwatchOnDestroy(Object obj) {
        LifecycleObserverImpl lifecycleObserverImpl = observerMap.remove(obj);
        if (lifecycleObserverImpl != null) {
            LifecycleOwner owner = (LifecycleOwner) lifecycleObserverImpl.ownerRef.get();
            if (owner != null) {
                Lifecycle lifecycle = owner.getLifecycle();
                mainHandler.post(new LifecycleTask(lifecycle, lifecycleObserverImpl, 2));
            }
        }
    }

    /**
     * Unguarded, so exceptions reach the executor running it.
     */
    void watchMonitorable(@NonNull IMonitorable monitorable, LeakListener listener, boolean firstOnly) {
        Object[] watchObject = monitorable.getWatchObjects();
        watchObjects(monitorable, watchObject, listener, firstOnly);
    }

    /**
     * Breadth-first walk, one level per outer pass. Each object is processed once, and the walk
     * ends on the first target for which tryWatch registers an observer, so one call adds at most
     * one observer.
     */
    private void watchObjects(Object obj, Object[] targets, LeakListener listener, boolean firstOnly) {
        if (targets == null || targets.length == 0) return;
        MLog.logInfo(TAG, "watch---Begin " + obj.getClass());
        // collected holds every object ever queued, so collectReferences never queues one twice.
        // visited holds processed objects. topObjects holds outermost enclosing objects already
        // searched, so the same outer object is not searched again.
        HashSet collected = new HashSet();
        HashSet visited = new HashSet();
        HashSet topObjects = new HashSet();
        LinkedList pending = new LinkedList();
        for (Object target : targets) {
            if (target != null) {
                pending.add(target);
                collected.add(target);
                // With firstOnly set, only the first non-null target is queued; the rest are
                // ignored.
                if (firstOnly) {
                    break;
                }
            }
        }
        // depth only distinguishes the root level, where collectReferences takes the object's own
        // declared fields even if its class is a framework class.
        int depth = 0;
        while (!pending.isEmpty()) {
            // The size is captured first, so objects added in this pass are handled in the next
            // level.
            int size = pending.size();
            for (int i = 0; i < size; i++) {
                Object current = pending.poll();
                if (!visited.contains(current)) {
                    visited.add(current);
                    if (this.tryWatch(obj, current, listener, topObjects)) {
                        return;
                    }
                    LinkedList references = ReflectUtils.collectReferences(this.reflectUtils, current, depth == 0, collected);
                    pending.addAll(references);
                }
            }
            depth++;
        }
    }

    private boolean matchesPrefix(String[] prefixes, String name) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first search for a LifecycleOwner starting at obj. With maxDepth 3, levels 0 to 2
     * are checked and expanded, and level-3 objects are checked but not expanded, so owners up to
     * three references away are found.
     */
    private LifecycleOwner findLifecycleOwnerWithin(Object obj, int maxDepth) {
        LinkedList list = new LinkedList();
        list.add(obj);
        HashSet visited = new HashSet();
        visited.add(obj);
        int depth = 0;
        while (!list.isEmpty()) {
            int size = list.size();
            for (int j = 0; j < size; j++) {
                Object current = list.poll();
                LifecycleOwner owner = this.findLifecycleOwner(current);
                if (owner != null) {
                    return owner;
                }
                if (depth < maxDepth) {
                    // visited doubles as the dedup set, so an object reachable by two paths is
                    // checked once.
                    LinkedList references = ReflectUtils.collectReferences(this.reflectUtils, current, depth == 0, visited);
                    list.addAll(references);
                }
            }
            depth++;
        }
        return null;
    }

    private boolean tryWatch(Object obj, Object referent, LeakListener listener, Set<Object> set) {
        // 沿内部类指向外部类的引用逐层向外，找到最外层的对象
        int flagHasEnclosingClass = 1;
        Object topObjectForInnerClass = referent;
        Object outerObject = null;
        // Each pass follows the first declared field whose type is exactly the enclosing class.
        // For an instance c of A.B.C, it goes c to its B and then to its A, and stops because A
        // has no enclosing class. A static nested class has an enclosing class but no such field,
        // so the loop ends there.
        while (flagHasEnclosingClass != 0) {
            flagHasEnclosingClass = 0;
            Class<?> innerClass = topObjectForInnerClass.getClass();
            Class<?> enclosingClass = innerClass.getEnclosingClass();
            if (enclosingClass == null) {
                break;
            }
            for (Field field : innerClass.getDeclaredFields()) {
                if (field.getType() == enclosingClass) {
                    try {
                        field.setAccessible(true);
                        topObjectForInnerClass = field.get(topObjectForInnerClass);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        topObjectForInnerClass = null;
                    }
                    // A null enclosing reference gives up on this referent; returning false lets
                    // watchObjects keep walking.
                    if (topObjectForInnerClass == null) {
                        MLog.logInfo(TAG, "getTopObjectForInnerClass---class " + innerClass.getName() + " can not get this$");
                        return false;
                    }
                    outerObject = topObjectForInnerClass;
                    flagHasEnclosingClass = 1;
                    break;
                }
            }
        }
        // outerObject stays null when referent is not an inner-class instance with an
        // enclosing-instance field, so such objects never start a watch themselves.
        Object topObject = outerObject;
        if (topObject != null && !set.contains(topObject)) {
            set.add(topObject);
            LifecycleOwner owner = this.findLifecycleOwnerWithin(topObject, 3);
            if (owner != null) {
                MLog.logInfo(TAG, "tryWatch---" + owner.getClass().getName() + " is reference by " + referent.getClass().getName());
                LifecycleObserverImpl impl = new LifecycleObserverImpl(obj, owner, listener);
                // Any earlier entry for the same obj is replaced in the map.
                observerMap.put(obj, impl);
                Lifecycle lifecycle = owner.getLifecycle();
                // Action 0 adds the observer on the main thread.
                mainHandler.post(new LifecycleTask(lifecycle, impl, 0));
                return true;
            }
        }
        return false;
    }

    void watchObject(Object obj, LeakListener listener, boolean firstOnly) {
        Object[] targets = {obj};
        watchObjects(obj, targets, listener, firstOnly);
    }

    public static InnerClassLeakMonitor getInstance() {
        return INSTANCE;
    }

    public void setScene(int scene) {
        MLog.logInfo(TAG, "setScene---scene = " + scene);
        this.scene = scene;
    }

    /**
     * Non-DownLoadParams objects go through unwatchOnDestroy via YYTaskExecutor.post. Both paths remove the
     * entry and the observer.
     */
    public void unwatchAsync(Object obj) {
        if (obj != null) {
            if (obj instanceof DownLoadParams) {
                MonitorTask task = new MonitorTask(this, obj, 0);
                taskExecutor.execute(task, 0);
                return;
            }
            YYTaskExecutor.post(new MonitorTask(this, obj, 1));
        }
    }

    public void watchMonitorableAsync(IMonitorable monitorable, LeakListener listener, boolean firstOnly) {
        if (monitorable != null) {
            if (monitorable instanceof DownLoadParams) {
                MonitorableWatchTask task = new MonitorableWatchTask(this, monitorable, listener, firstOnly, 0);
                taskExecutor.execute(task, 0);
                return;
            }
            YYTaskExecutor.post(new MonitorableWatchTask(this, monitorable, listener, firstOnly, 1));
        }
    }

    public void watchObjectAsync(Object obj, LeakListener listener, boolean firstOnly) {
        if (obj != null) {
            if (obj instanceof DownLoadParams) {
                ObjectWatchTask task = new ObjectWatchTask(this, obj, listener, firstOnly, 0);
                taskExecutor.execute(task, 0);
                return;
            }
            YYTaskExecutor.post(new ObjectWatchTask(this, obj, listener, firstOnly, 1));
        }
    }

    /**
     * A scene of 1 enables every flag; otherwise all bits of sceneFlag must be set in scene. For
     * example, scene 6 passes flag 2 (6 & 2 == 2) and flag 4, scene 2 fails flag 4 (2 & 4 == 0),
     * and any non-zero scene passes sceneFlag 0.
     */
    public boolean isEnabledFor(int sceneFlag) {
        if (!isMainProcess || scene == SCENE_OFF) {
            return false;
        }
        return scene == SCENE_ALL || (scene & sceneFlag) == sceneFlag;
    }

    @NonNull
    @Override
    public String toString() {
        return new StringBuffer("InnerClassLeakMonitor{observerMap: size = ").append(observerMap.size())
                .append('}').toString();
    }


    /**
     * Holds the watched object strongly and the owner through a WeakReference, so the registration
     * itself does not keep the owner reachable.
     */
    public static final class LifecycleObserverImpl implements LifecycleObserver {
        public final Object watchedObject;
        public final WeakReference ownerRef;
        public final LeakListener listener;

        public LifecycleObserverImpl(Object obj, LifecycleOwner lifecycleOwner, LeakListener leakListener) {
            watchedObject = obj;
            ownerRef = new WeakReference(lifecycleOwner);
            listener = leakListener;
        }

        /**
         * On ON_DESTROY it posts an ObserverCleanupTask to the main handler, which runs 100 ms
         * later.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
            Runnable cleanupTask = new ObserverCleanupTask(this);
            getInstance().mainHandler.postDelayed(cleanupTask, 100);
        }
    }

    /**
     * 监听可回收对象
     */
    public interface IMonitorable {

        /**
         * @return 需要监听的对象
         */
        @NonNull
        Object[] getWatchObjects();

    }

    /**
     * 对象泄漏回调
     */
    public interface LeakListener {

        /**
         * 对象内存泄漏
         *
         * @param obj   可回收对象回调
         * @param owner 可回收对象绑定的生命周期拥有者
         */
        void onLeaked(Object obj, LifecycleOwner owner);

    }

    /**
     * Field-graph expansion for the walks; it reads the monitor's prefix lists and primitive set
     * through getOuterMonitor.
     */
    public final class ReflectUtils {

        /**
         * 收集引用
         *
         * @param filterSuper 为 true 时无条件收集当前类自身的字段
         * @param set         已获取过收集过的引用
         * @return 需要过收集的对象
         */
        public static LinkedList collectReferences(ReflectUtils utils, Object referent, boolean filterSuper, HashSet set) {
            InnerClassLeakMonitor outerInstance = utils.getOuterMonitor();
            LinkedList fieldsList = new LinkedList();
            Class<?> topClass = referent.getClass();
            // When filterSuper is set, the object's own class fields are always taken, then
            // superclasses until the first framework-prefixed one. For MyActivity extends
            // AppCompatActivity, only MyActivity's fields are collected. For a non-root platform
            // view, none are.
            if (filterSuper) {
                fieldsList.addAll(Arrays.asList(topClass.getDeclaredFields()));
                topClass = topClass.getSuperclass();
            }
            while (topClass != null && !outerInstance.matchesPrefix(outerInstance.frameworkPrefixes, topClass.getName())) {
                fieldsList.addAll(Arrays.asList(topClass.getDeclaredFields()));
                topClass = topClass.getSuperclass();
            }
            LinkedList rtnList = new LinkedList();
            Iterator iterator = fieldsList.iterator();
            while (iterator.hasNext()) {
                Object obj = null;
                Field field = (Field) iterator.next();
                try {
                    field.setAccessible(true);
                    obj = field.get(referent);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Skips null values, values already in set, primitive classes and java./javax.
                // classes. Accepted values are added to set, so a set shared across calls returns
                // each object once. A field whose read throws IllegalAccessException stays null
                // and is skipped.
                if (obj != null && !set.contains(obj) && !outerInstance.primitiveClasses.contains(obj.getClass()) && !outerInstance.matchesPrefix(outerInstance.javaPrefixes, obj.getClass().getName())) {
                    rtnList.add(obj);
                    set.add(obj);
                }
            }
            return rtnList;
        }

        private InnerClassLeakMonitor getOuterMonitor() {
            return InnerClassLeakMonitor.this;
        }
    }

}
