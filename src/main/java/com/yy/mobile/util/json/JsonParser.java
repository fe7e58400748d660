/*
 * Wraps one shared Gson in static helpers that turn JSON into arrays, lists, maps and objects, and
 * turn objects back into JSON. Each conversion catches Throwable, logs it through MLog and returns
 * a fallback value. The Gson writes the protocol integer wrapper types as plain numbers, sends two
 * map types through MapTypeAdapter and leaves HTML characters unescaped. In debuggable builds,
 * parseArray, fromJsonElement and fromJsonString log a message when a call uses more than 20 ms of
 * thread time.
 */
package com.yy.mobile.util.json;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.yyprotocol.core.Int64;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.Uint8;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmStatic;

public class JsonParser {
    private static final String tag = "JsonParser";

    private static final String emptyJson = "{}";

    /**
     * Shared by all helpers; Gson instances are thread-safe. registerTypeAdapter matches exact
     * types, so MapTypeAdapter handles only Map<Object,Object> and Map<String,Object>.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Int64.class, new NumberTypeAdapter())
            .registerTypeAdapter(Uint8.class, new NumberTypeAdapter())
            .registerTypeAdapter(Uint16.class, new NumberTypeAdapter())
            .registerTypeAdapter(Uint32.class, new NumberTypeAdapter())
            .registerTypeAdapter(Uint64.class, new NumberTypeAdapter())
            .registerTypeAdapter(new TypeToken<Map<Object, Object>>() {
            }.getType(), new MapTypeAdapter())
            .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
            }.getType(), new MapTypeAdapter())
            .disableHtmlEscaping()
            .create();


    /**
     * Wraps the value in a JsonPrimitive, so the registered wrapper types appear as bare JSON
     * numbers rather than objects with fields.
     */
    public static class NumberTypeAdapter implements JsonSerializer<Number> {
        @Override
        public JsonElement serialize(Number src, Type typeOfSrc, JsonSerializationContext context)  {
            return new JsonPrimitive(src);
        }
    }


    /**
     * True only for the exact text "{}", the fallback toJson returns; "{ }" or null gives false.
     */
    public static boolean isEmptyJson(String json) {
        return emptyJson.equals(json);
    }


    public static <T> T[] parseArray(String json, Class<T> clz) {
        long start = SystemClock.currentThreadTimeMillis();
        try {
            // Primitives.wrap turns int.class into Integer.class, so the requested type is
            // Integer[], which matches T[].
            Type type = TypeToken.getArray(Primitives.wrap(clz)).getType();
            return gson.fromJson(json, type);
        } catch (Throwable throwable) {
            MLog.logExceptionError(tag, throwable);
        } finally {
            if(BasicConfig.getInstance().isDebuggable()) {
                long cost = SystemClock.currentThreadTimeMillis() - start;
                if(cost > 20) {
                    MLog.logDebugMessage(tag,"cost to much time clz:" + clz.getName() + ",t:" + cost);
                }
            }
        }
        // Reached only after an exception and returns an empty array, e.g. Integer[0] for
        // int.class. Null or empty json makes fromJson return null, and that null is returned as
        // is.
        try {
            return (T[]) Array.newInstance(Primitives.wrap(clz), 0);
        } catch (Throwable throwable) {
            MLog.logExceptionError(tag, throwable);
            return null;
        }
    }

    /**
     * Each element goes through fromJsonElement, so a bad element becomes null and the loop
     * continues. A null array throws inside the try and leaves the list empty.
     */
    public static <T> List<T> parseList(JsonArray array, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try{
            for (JsonElement jo : array) {
                T t = fromJsonElement(jo, cls);
                list.add(t);
            }
        } catch (Throwable throwable) {
            MLog.logExceptionError(tag, throwable);
        }
        return list;
    }

    public static <T> List<T> parseListFromString(String jsonString,Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(jsonString)) {
                com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();
                // Non-array input throws here and yields an empty list; a failing element ends the
                // loop, keeping only the elements before it.
                JsonArray array = jsonParser.parse(jsonString).getAsJsonArray();
                for (JsonElement jo : array) {
                    T t = gson.fromJson(jo, cls);
                    list.add(t);
                }
            }
        } catch (Throwable throwable) {
            MLog.logErrorWithThrowable(tag, jsonString, throwable);
        }
        return list;
    }

    public static <K, V> Map<K, V> parseMap(String json, Class<K> key, Class<V> value) {
        try {
            Type type = TypeToken.getParameterized(Map.class, Primitives.wrap(key), Primitives.wrap(value)).getType();
            return gson.fromJson(json, type);
        } catch (Throwable throwable) {
            MLog.logErrorWithThrowable(tag, json, throwable);
        }
        // Only after an exception; null json instead returns null from fromJson.
        return new HashMap<>();
    }


    @JvmStatic
    public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> cls) {
        long start = SystemClock.currentThreadTimeMillis();
        try {
            return gson.fromJson(jsonElement, cls);
        } catch (Throwable throwable) {
            MLog.logExceptionError(tag, throwable);
        } finally {
            if(BasicConfig.getInstance().isDebuggable()) {
                long cost = SystemClock.currentThreadTimeMillis() - start;
                if(cost > 20) {
                    MLog.logDebugMessage(tag,"cost to much time clz:" + cls.getName() + ",t:" + cost);
                }
            }
        }
        return null;
    }

    @JvmStatic
    public static <T> T fromJsonString(String json, Class<T> cls) {
        // currentThreadTimeMillis counts this thread's running time, so time spent blocked or
        // waiting does not add to cost.
        long start = SystemClock.currentThreadTimeMillis();
        try {
            return gson.fromJson(json, cls);
        } catch (Throwable throwable) {
            MLog.logErrorWithThrowable(tag, json, throwable);
        } finally {
            if(BasicConfig.getInstance().isDebuggable()) {
                long cost = SystemClock.currentThreadTimeMillis() - start;
                if(cost > 20) {
                    MLog.logDebugMessage(tag,"cost to much time:" + json.length()+  ",clz:" + cls.getName() + ",t:" + cost);
                }
            }
        }
        return null;

    }

    public static String toJson(Object o) {
        try {
            return gson.toJson(o);
        } catch (Throwable throwable) {
            MLog.logErrorWithThrowable(tag, "toJson", throwable);
        }
        // The failure value "{}" is what isEmptyJson detects.
        return emptyJson;
    }

}
