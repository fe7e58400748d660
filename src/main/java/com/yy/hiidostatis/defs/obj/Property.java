/*
 * Collects event properties in insertion order and joins them into one string for the report's
 * prop field.
 */
package com.yy.hiidostatis.defs.obj;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The properties of one event, sent joined as "key=value;key=value". */
public class Property implements Serializable {
    /**
     * The LinkedHashMap keeps insertion order; putting an existing key again replaces its value
     * but keeps its first position.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getConnectedPropertys() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            // Example: putting a=1 then b=2 gives "a=1;b=2", and no entries give "".
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
