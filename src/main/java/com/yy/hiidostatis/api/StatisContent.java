/*
 * Holds one record's pairs in insertion order, turning numbers into strings when they are put,
 * with a priority that starts at PRIORITY_MIDDLE. HiidoSDK reads the pairs through get and entries
 * when it builds a query.
 */
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** One record for the statistics client: its key/value pairs, in order. */
public class StatisContent {
    protected Map<String, String> raw = new LinkedHashMap<>();
    private Priority priority = Priority.PRIORITY_MIDDLE;

    /** How soon the client sends the record. */
    public enum Priority { PRIORITY_HIGH, PRIORITY_MIDDLE, PRIORITY_LOW }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public void put(String key, String value) {
        // Putting a key again replaces its value but keeps its first position in the order.
        raw.put(key, value);
    }

    public void put(String key, int value) {
        raw.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        raw.put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        raw.put(key, String.valueOf(value));
    }

    public String get(String key) {
        return raw.get(key);
    }

    /**
     * Package-private, and the set is backed by the map itself, so HiidoSDK iterates the pairs
     * without making a copy.
     */
    Set<Map.Entry<String, String>> entries() {
        return raw.entrySet();
    }

    @Override
    public String toString() {
        return raw.toString();
    }
}
