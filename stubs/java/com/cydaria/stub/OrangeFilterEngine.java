/*
 * Stand-in for the OrangeFilter effects engine (the native orangefilterjni library and the renderer behind it).
 * stubs/native/orangefilterjni.c hands each JNI call of com.cydaria.OrangeFilter on to this class, which keeps
 * contexts with their config, effects and the filter parameters set on them in-process. An effect's filters and their float
 * parameters are read from its config file, JSON of the form
 * {"filters":[{"type":"beauty","params":[{"name":"Opacity","type":0,"val":0.5,"min":0,"max":1}]}]}.
 * A camera matrix set on an effect is kept (a text sticker's place).
 * It draws nothing: a rendered frame counts as drawn for each effect passed. A "FrameStampFilter" (a sticker's picture)
 * may give its size, {"type":"FrameStampFilter","width":200,"height":100,...}: the effect's first frame reports it to the
 * effect's message listener, {"framestamp":{"width":200,"height":100}}, as the engine does. It sees no picture either:
 * what a frame shows to the engine's detectors (faces, light, blur, where the portrait sits) is the {@link #scene} in
 * front of the camera, which the code running the camera sets.
 */
package com.cydaria.stub;

import android.content.res.AssetManager;

import com.cydaria.OrangeFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class OrangeFilterEngine {
    private OrangeFilterEngine() {
    }

    /** A parameter of a filter as its config declares it. */
    public static final class Param {
        public final String name;
        public final int type;
        public final float def, min, max;

        Param(JSONObject o) {
            name = o.optString("name");
            type = o.optInt("type", OrangeFilter.OFP_ParamType_Float);
            def = (float) o.optDouble("val", 0);
            min = (float) o.optDouble("min", 0);
            max = (float) o.optDouble("max", 1);
        }
    }

    public static final class Filter {
        public final String type;
        public final int width, height;
        public final List<Param> params = new ArrayList<>();

        Filter(JSONObject o) {
            type = o.optString("type");
            width = o.optInt("width");
            height = o.optInt("height");
            JSONArray a = o.optJSONArray("params");
            for (int i = 0; a != null && i < a.length(); i++) params.add(new Param(a.optJSONObject(i)));
        }
    }

    /** An effect created from a resource directory, with the parameters set on its filters. */
    public static final class Effect {
        public final long context;
        public final String resDir;
        public final List<Filter> filters = new ArrayList<>();
        public final Map<String, Object> params = new ConcurrentHashMap<>();
        public volatile int drawCount;
        /** The camera matrix set on the effect (a text sticker's place: 12 and 13 its x and y), or null. */
        public volatile float[] cameraMat;

        Effect(long context, String resDir) {
            this.context = context;
            this.resDir = resDir;
        }

        Param param(int filterIndex, String name) {
            if (filterIndex < 0 || filterIndex >= filters.size()) return null;
            for (Param p : filters.get(filterIndex).params) if (p.name.equals(name)) return p;
            return null;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, String> contexts = new ConcurrentHashMap<>();
    public static final Map<Long, Effect> effects = new ConcurrentHashMap<>();
    /** Each effect's message listener. */
    private static final Map<Long, OrangeFilter.OFPMessageListenerProxy> listeners = new ConcurrentHashMap<>();
    /** Each context's config values by key, as set on it (the mirror, ...). */
    public static final Map<Long, Map<Integer, Object>> configs = new ConcurrentHashMap<>();

    public static int setConfig(long context, int key, Object value) {
        configs.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
        return 0;
    }

    public static long createContext(String sdkKey) {
        long handle = nextHandle.getAndIncrement();
        contexts.put(handle, sdkKey == null ? "" : sdkKey);
        return handle;
    }

    /** Makes an effect from resDir and its config file name (null: resDir itself, or its first .ofeffect). */
    public static long createEffect(long context, String resDir, String name) {
        if (!contexts.containsKey(context) || resDir == null || !new File(resDir).exists()) return 0;
        Effect effect = new Effect(context, resDir);
        File config = name != null ? new File(resDir, name) : new File(resDir);
        if (config.isDirectory()) {
            File[] found = config.listFiles((d, n) -> n.endsWith(".ofeffect"));
            config = found != null && found.length > 0 ? found[0] : null;
        }
        if (config != null && config.isFile()) {
            try {
                JSONArray a = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8))
                        .optJSONArray("filters");
                for (int i = 0; a != null && i < a.length(); i++) effect.filters.add(new Filter(a.optJSONObject(i)));
            } catch (Exception e) {
                return 0;
            }
        }
        long handle = nextHandle.getAndIncrement();
        effects.put(handle, effect);
        return handle;
    }

    public static int getEffectInfo(long effect, OrangeFilter.OFP_EffectInfo info) {
        Effect e = effects.get(effect);
        if (e == null) return OrangeFilter.OFP_Result_Failed;
        info.duration = 0;
        info.filterCount = e.filters.size();
        info.paramfCount = 0;
        for (int i = 0; i < e.filters.size(); i++) {
            info.filterList[i] = i + 1;
            info.paramfCount += e.filters.get(i).params.size();
        }
        return OrangeFilter.OFP_Result_Success;
    }

    public static int getFilterParamCount(long effect, int filterIndex) {
        Effect e = effects.get(effect);
        return e == null || filterIndex < 0 || filterIndex >= e.filters.size() ? 0 : e.filters.get(filterIndex).params.size();
    }

    public static String getFilterParamName(long effect, int filterIndex, int paramIndex) {
        int count = getFilterParamCount(effect, filterIndex);
        return paramIndex < 0 || paramIndex >= count ? null
                : effects.get(effect).filters.get(filterIndex).params.get(paramIndex).name;
    }

    public static String getFilterSubType(long effect, int filterIndex) {
        Effect e = effects.get(effect);
        return e == null || filterIndex < 0 || filterIndex >= e.filters.size() ? null : e.filters.get(filterIndex).type;
    }

    public static int getFilterParamType(long effect, int filterIndex, String name) {
        Effect e = effects.get(effect);
        Param p = e == null ? null : e.param(filterIndex, name);
        return p == null ? -1 : p.type;
    }

    /** The float parameter's detail with its current value, or null for an unknown or non-float parameter. */
    public static OrangeFilter.OFP_Paramf getFilterParamfDetail(long effect, int filterIndex, String name) {
        Effect e = effects.get(effect);
        Param p = e == null ? null : e.param(filterIndex, name);
        if (p == null || p.type != OrangeFilter.OFP_ParamType_Float) return null;
        OrangeFilter.OFP_Paramf f = new OrangeFilter.OFP_Paramf();
        Object v = e.params.get(filterIndex + ":" + name);
        f.name = p.name;
        f.val = v instanceof Float ? (Float) v : p.def;
        f.defVal = p.def;
        f.minVal = p.min;
        f.maxVal = p.max;
        return f;
    }

    /** What the camera sees, as the engine's detectors would find it; each field -1 (or no face) while unknown. */
    public static final class Scene {
        /** The faces' boxes: left, top, width and height in parts of the frame. */
        public final List<float[]> faces = new ArrayList<>();
        /** The light class: 0 normal, 1 severely abnormal, 2 slightly bright, 3 slightly dark, 4 no subject. */
        public int light = -1;
        /** Blur: 0 blurred (a dirty lens), 1 sharp. */
        public int blur = -1;
        /** Where the portrait sits: 0 centred, 1 off centre. */
        public int corner = -1;
        /** The detection's confidence, 0 to 1. */
        public float score = -1;
    }

    public static volatile Scene scene = new Scene();

    /** Draws a frame through the effects and fills the frame's detection data from the {@link #scene}. */
    public static int renderFrame(long context, long[] effectPtrs, int[] results, OrangeFilter.OFP_FrameData data) {
        Scene s = scene;
        int count = Math.min(s.faces.size(), data.faceFrameDataArr.faceItemArr.length);
        data.faceFrameDataArr.faceCount = count;
        for (int i = 0; i < count; i++) {
            System.arraycopy(s.faces.get(i), 0, data.faceFrameDataArr.faceItemArr[i].box, 0, 4);
        }
        data.lightClassifier.type = s.light;
        data.blurDataArr.ret = s.blur;
        data.cornerDataArr.ret = s.corner;
        data.orientationDataArr.score = s.score;
        return renderFrame(context, effectPtrs, results);
    }

    /** Draws a frame through the effects: each known effect counts one draw and succeeds. */
    public static int renderFrame(long context, long[] effectPtrs, int[] results) {
        if (!contexts.containsKey(context)) return OrangeFilter.OFP_Result_Failed;
        for (int i = 0; i < effectPtrs.length; i++) {
            Effect e = effects.get(effectPtrs[i]);
            if (e != null && ++e.drawCount == 1) reportFrameStamps(effectPtrs[i], e);
            results[i] = e != null ? OrangeFilter.OFP_Result_Success : OrangeFilter.OFP_Result_Failed;
        }
        return OrangeFilter.OFP_Result_Success;
    }

    public static void setReceiveMessageCallback(long context, long effect, OrangeFilter.OFPMessageListenerProxy listener) {
        if (listener == null) listeners.remove(effect);
        else listeners.put(effect, listener);
    }

    private static void reportFrameStamps(long handle, Effect e) {
        OrangeFilter.OFPMessageListenerProxy listener = listeners.get(handle);
        for (Filter f : e.filters) {
            if (listener != null && "FrameStampFilter".equals(f.type) && f.width > 0 && f.height > 0) {
                listener.onReceiveMessage("{\"framestamp\":{\"width\":" + f.width + ",\"height\":" + f.height + "}}");
            }
        }
    }

    public static void release(long handle) {
        contexts.remove(handle);
        effects.remove(handle);
        effects.values().removeIf(e -> e.context == handle);
    }

    public static int removeEffect(long context, long effect) {
        listeners.remove(effect);
        return effects.remove(effect) != null ? 0 : 1;
    }

    /** Records a filter parameter; 0 is success, 1 an unknown effect. */
    public static int setParam(long effect, int filterIndex, String name, Object value) {
        Effect e = effects.get(effect);
        if (e == null) return 1;
        e.params.put(filterIndex + ":" + name, value);
        return 0;
    }

    /** Sets an effect's camera matrix; 0 is success, 1 an unknown effect. */
    public static int updateCameraMat(long effect, float[] mat) {
        Effect e = effects.get(effect);
        if (e == null) return 1;
        e.cameraMat = mat.clone();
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
