/*
 * Stand-in for the OrangeFilter effects engine (the native orangefilterjni library and the renderer behind it).
 * stubs/native/orangefilterjni.c hands each JNI call of com.cydaria.OrangeFilter on to this class, which keeps
 * contexts, effects and the filter parameters set on them in-process. It draws nothing.
 */
package com.cydaria.stub;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class OrangeFilterEngine {
    private OrangeFilterEngine() {
    }

    /** An effect created from a resource directory, with the parameters set on its filters. */
    public static final class Effect {
        public final long context;
        public final String resDir;
        public final Map<String, Object> params = new ConcurrentHashMap<>();

        Effect(long context, String resDir) {
            this.context = context;
            this.resDir = resDir;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, String> contexts = new ConcurrentHashMap<>();
    public static final Map<Long, Effect> effects = new ConcurrentHashMap<>();

    public static long createContext(String sdkKey) {
        long handle = nextHandle.getAndIncrement();
        contexts.put(handle, sdkKey == null ? "" : sdkKey);
        return handle;
    }

    public static long createEffect(long context, String resDir) {
        if (!contexts.containsKey(context) || resDir == null || !new File(resDir).exists()) return 0;
        long handle = nextHandle.getAndIncrement();
        effects.put(handle, new Effect(context, resDir));
        return handle;
    }

    public static void release(long handle) {
        contexts.remove(handle);
        effects.remove(handle);
        effects.values().removeIf(e -> e.context == handle);
    }

    public static int removeEffect(long context, long effect) {
        return effects.remove(effect) != null ? 0 : 1;
    }

    /** Records a filter parameter; 0 is success, 1 an unknown effect. */
    public static int setParam(long effect, int filterIndex, String name, Object value) {
        Effect e = effects.get(effect);
        if (e == null) return 1;
        e.params.put(filterIndex + ":" + name, value);
        return 0;
    }

    public static Object getParam(long effect, int filterIndex, String name) {
        Effect e = effects.get(effect);
        return e == null ? null : e.params.get(filterIndex + ":" + name);
    }

    /** Copies the assets under dir into dstDir, as the engine does with its model files. 0 is success. */
    public static int extractAssetsDir(AssetManager assets, String dir, String dstDir) {
        try {
            copy(assets, dir, new File(dstDir));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    private static void copy(AssetManager assets, String path, File dst) throws Exception {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dst.mkdirs();
            for (String child : children) copy(assets, path + "/" + child, new File(dst, child));
            return;
        }
        dst.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
