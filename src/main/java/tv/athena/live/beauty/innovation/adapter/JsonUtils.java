/*
 * Converts between JSON text and Java objects with Gson, and reads text assets so their contents
 * can be parsed. Most parse helpers share one static Gson, catch any Throwable, log it through
 * KLog and return null, so callers must check for null. listFromJsonArray and listFromJson instead
 * let failures reach the caller, and toJson falls back to the text {}. The only state is the
 * static Gson, so no call order is needed.
 */
package tv.athena.live.beauty.innovation.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.athena.klog.api.KLog;

public class JsonUtils {
    /**
     * Used by every helper except listFromJson. With HTML escaping disabled, characters such as <
     * > & = are written as-is rather than as unicode escapes.
     */
    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static final String TAG = "JsonUtils";

    /**
     * Joins the asset's lines with no separator, so line breaks are lost: lines "a" and "b" come
     * back as "ab". On an IOException the stack trace is printed and the text read so far,
     * possibly empty, is returned.
     */
    public static String readAssetFile(String fileName, Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(assetManager.open(fileName)));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static <T> T[] fromJsonArray(String json, Class<T> clazz) {
        T[] result = null;
        try {
            // TypeToken.getArray builds the runtime type T[], so Gson can create a typed array
            // despite generic erasure.
            Type type = TypeToken.getArray(clazz).getType();
            result = gson.fromJson(json, type);
        } catch (Throwable e) {
            KLog.e(TAG, "parseJsonArray arr error:", e);
        }
        return result;
    }

    public static <T> List<T> listFromJsonArray(JsonArray jsonArray, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<>();
        // Each element is converted on its own. An element that fails throws out of the loop, and
        // the partly built list is discarded.
        for (Iterator it = jsonArray.iterator(); it.hasNext(); ) {
            list.add(gson.fromJson((JsonElement) it.next(), clazz));
        }
        return list;
    }

    public static <T> List<T> listFromJson(String json, Class<T> typeOfT) throws Exception {
        // Null or empty input returns a new empty list without parsing. Other input is parsed with
        // a new default Gson rather than the shared one, and parse errors propagate to the caller.
        if (!TextUtils.isEmpty(json)) {
            Type type = TypeToken.getParameterized(List.class, typeOfT).getType();
            return new Gson().fromJson(json, type);
        }
        return new ArrayList<>();
    }

    public static <K, V> Map<K, V> mapFromJson(String json, Class<K> clazzK, Class<V> clazzV) {
        Map<K, V> result = null;
        try {
            // The parameterized Map<K,V> type makes Gson convert both keys and values to the given
            // classes.
            Type type = TypeToken.getParameterized(Map.class, clazzK, clazzV).getType();
            result = gson.fromJson(json, type);
        } catch (Throwable e) {
            KLog.e(TAG, "parseJsonMap map error:", e);
        }
        return result;
    }

    public static <T> T fromJsonElement(JsonElement ele, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(ele, clazz);
        } catch (Throwable e) {
            KLog.e(TAG, "parseJsonObject ele error:", e);
        }
        return result;
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (Throwable e) {
            KLog.e(TAG, "parseJsonObject str error:", e);
        }
        return result;
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Throwable e) {
            KLog.e("JsonParser", "toJson", e);
        }
        // On failure this returns the empty-object text rather than null, and it logs under the
        // tag JsonParser rather than TAG.
        return "{}";
    }

    /**
     * Writes any value as a JSON number primitive. A src that is not a Number throws
     * ClassCastException. This class is not registered on the shared gson here.
     */
    public static class NumberTypeAdapter implements JsonSerializer {
        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive((Number) src);
        }
    }

}
