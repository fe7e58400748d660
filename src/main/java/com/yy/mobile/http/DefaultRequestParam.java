/*
 * Collects the parameters of an HTTP request, keeping each kind in its own ConcurrentHashMap. The
 * kinds are single string values, multi-value string lists, files, file data, file lists and
 * content bodies; the class also holds an optional byte body, a charset and a cache controller.
 * The put methods fill the maps. getKeyValuePairs flattens the two string maps into pairs,
 * getBoundary URL-encodes those pairs into a query string, and toString builds a readable summary.
 * The getters return the live maps, so callers that change them change this object's state.
 */
package com.yy.mobile.http;

import android.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传相关参数类
 */
public class DefaultRequestParam implements RequestParam {

    /**
     * One value per key; a later addParam with the same key replaces the earlier value.
     */
    protected Map<String, String> stringParams;

    protected Map<String, FileWrapper> fileParams;

    /**
     * Keyed value lists; addHeader appends to these lists, and putStringList replaces a whole
     * list.
     */
    protected Map<String, List<String>> multiValueParams;

    protected Map<String, FileData> fileDataParams;

    protected Map<String, List<FileWrapper>> fileListParams;

    protected Map<String, ContentBody> bodyParams;

    /**
     * Returned by getEncoding; starts as UTF-8, and removeKey overwrites it with its argument.
     */
    protected String charset = "UTF-8";

    protected ByteData byteData;

    protected CacheController cacheController;


    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, and the null
     * checks in the put methods skip such input; byteData and cacheController stay null until set.
     */
    public DefaultRequestParam() {
        this.stringParams = new ConcurrentHashMap<String, String>();
        this.fileParams = new ConcurrentHashMap<String, FileWrapper>();
        this.multiValueParams = new ConcurrentHashMap<String, List<String>>();
        this.fileDataParams = new ConcurrentHashMap<String, FileData>();
        this.bodyParams = new ConcurrentHashMap<String, ContentBody>();
        this.fileListParams = new ConcurrentHashMap<String, List<FileWrapper>>();
    }

    @Override
    public Map<String, ContentBody> getContentBodies() {
        return bodyParams;
    }


    @Override
    public void removeKey(String key) {
        this.charset = key;
    }

    @Override
    public Map<String, List<FileWrapper>> getFileListMap() {
        return fileListParams;
    }

    @Override
    public Map<String, FileData> getFileDataMap() {
        return fileDataParams;
    }


    @Override
    public void setBody(ByteData byteData) {
        this.byteData = byteData;
    }

    @Override
    public ByteData getBody() {
        return byteData;
    }

    @Override
    public Map<String, FileWrapper> getFiles() {
        return fileParams;
    }

    @Override
    public void setCacheController(CacheController cc) {
        cacheController = cc;
    }

    @Override
    public CacheController getCacheController() {
        return cacheController;
    }

    @Override
    public void putStringList(String key, List<String> value) {
        // Ignores null input. The list object itself is stored, so later changes to it show up in
        // getKeyValuePairs and toString.
        if (key == null || value == null) {
            return;
        }

        multiValueParams.put(key, value);
    }

    @Override
    public List<Pair<String, String>> getKeyValuePairs() {
        // String params come first, then one pair per list element, and a key present in both maps
        // yields pairs from both. ConcurrentHashMap has no defined iteration order, so pairs
        // within each group are not in insertion order.
        List<Pair<String, String>> kvs = new LinkedList<Pair<String, String>>();

        for (Map.Entry<String, String> entry : getStringParams().entrySet()) {
            kvs.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }

        for (Map.Entry<String, List<String>> entry : getStringLists().entrySet()) {
            for (String value : entry.getValue()) {
                kvs.add(new Pair<String, String>(entry.getKey(), value));
            }
        }

        return kvs;
    }

    @Override
    public Map<String, List<String>> getStringLists() {
        return multiValueParams;
    }

    @Override
    public void addHeader(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        // Creates the list on first use and stores it before appending, so the append lands in the
        // stored list. Example: addHeader("a","1") then addHeader("a","2") gives a=[1, 2], which
        // getKeyValuePairs yields as (a,1), (a,2).
        List<String> vs = multiValueParams.get(key);
        if (vs == null) {
            vs = new ArrayList<String>();
            putStringList(key, vs);
        }

        vs.add(value);
    }

    @Override
    public void putFileList(String key, List<FileWrapper> value) {
        // No null check here, so a null key or list throws NullPointerException from the map.
        this.fileListParams.put(key, value);
    }

    @Override
    public void putFileData(String key, FileData value) {
        if (key == null || value == null) {
            return;
        }

        fileDataParams.put(key, value);
    }

    @Override
    public String getEncoding() {
        return charset;
    }

    @Override
    public Map<String, String> getStringParams() {
        return stringParams;
    }

    @Override
    public void putFile(String key, FileWrapper value) {
        if (key == null || value == null) {
            return;
        }
        fileParams.put(key, value);
    }

    @Override
    public void addParam(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        stringParams.put(key, value);
    }

    @Override
    public void remove(String key) {
        // Only these three maps drop the key; file data, file lists and content bodies stored
        // under it remain.
        stringParams.remove(key);
        fileParams.remove(key);
        multiValueParams.remove(key);
    }

    @Override
    public void putContentBody(String key, ContentBody value) {
        if (key == null || value == null) {
            return;
        }
        bodyParams.put(key, value);
    }

    /**
     * URL-encoded key=value pairs joined with '&'
     */
    @Override
    public String getBoundary() {
        // Uses the one-argument URLEncoder.encode, which encodes with the platform default
        // charset, not the charset field. Example: pairs (a, "x y") and (b, "1") give a=x+y&b=1,
        // and no pairs gives an empty string.
        StringBuilder sbs = new StringBuilder("");

        for (Pair<String, String> entry : getKeyValuePairs()) {
            if (sbs.length() == 0) {
                sbs.append(URLEncoder.encode(entry.first)).append("=").append(URLEncoder.encode(entry.second));
            } else {
                sbs.append("&").append(URLEncoder.encode(entry.first)).append("=").append(URLEncoder.encode(entry.second));
            }
        }
        return sbs.toString();
    }

    @Override
    public String toString() {
        // Values are not encoded. Files and file data show as FILE and FILEDATA placeholders, and
        // file lists, content bodies and the byte body are left out.
        StringBuilder sbs = new StringBuilder();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            if (sbs.length() > 0) {
                sbs.append("&");
            }
            sbs.append(entry.getKey()).append("=").append(entry.getValue());
        }

        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            if (sbs.length() > 0) {
                sbs.append("&");
            }
            sbs.append(entry.getKey()).append("=").append("FILE");
        }

        for (Map.Entry<String, FileData> entry : fileDataParams.entrySet()) {
            if (sbs.length() > 0) {
                sbs.append("&");
            }
            sbs.append(entry.getKey()).append("=").append("FILEDATA");
        }

        // Each element of a list becomes its own key=value entry, so a key with three values
        // appears three times, joined by '&'.
        for (Map.Entry<String, List<String>> entry : multiValueParams.entrySet()) {
            if (sbs.length() > 0) {
                sbs.append("&");
            }
            List<String> kvs = entry.getValue();
            for (int i = 0; i < kvs.size(); i++) {
                if (i != 0) {
                    sbs.append("&");
                }
                sbs.append(entry.getKey()).append("=").append(kvs.get(i));
            }
        }

        return sbs.toString();
    }
}
