/*
 * Keeps a bounded least-recently-used cache: entries sit in an access-ordered LinkedHashMap, and a
 * running size, the sum of sizeOf over all entries, is checked against maxSize after each put,
 * created value or resize, with trimToSize evicting from the least recently used end until it
 * fits. Subclasses can override create to fill misses, sizeOf to weigh entries and entryRemoved to
 * observe removals. Map and counters are guarded by the instance lock, while create and
 * entryRemoved run outside it, so get must reconcile a value another thread stored while create
 * ran.
 */
package com.yy.mobile.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class YYLruCache<K, V> {
    private final LinkedHashMap<K, V> map;
    private static final String TAG = "YYLruCache";

    private int maxSize;
    /**
     * Sum of sizeOf over the cached entries, not the entry count; with the default sizeOf of 1 the
     * two are equal.
     */
    private int size;

    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public YYLruCache(int initialCapacity) {
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        } else {
            this.maxSize = initialCapacity;
            // The true flag selects access order: get and put move an entry to the tail, so the
            // first entry in iteration is always the least recently used.
            this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
        }
    }

    @Nullable
    public V create(@NonNull K key) {
        return null;
    }

    public final synchronized int getCreateCount() {
        return createCount;
    }

    public void entryRemoved(boolean evicted, @NonNull K key, @NonNull V oldValue, @Nullable V newValue) {
    }

    public final void evictAll() {
        // With a limit of -1 the stop test size <= maxSize can only pass once the map is empty, so
        // every entry is evicted and reported through entryRemoved.
        trimToSize(-1);
    }


    public final synchronized int getEvictionCount() {
        return evictionCount;
    }

    @Nullable
    public final V get(@NonNull K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            Object mapValue;
            synchronized (this) {
                mapValue = map.get(key);
                if (mapValue != null) {
                    hitCount++;
                    return (V) mapValue;
                }

                missCount++;
            }

            // create runs without the lock, so another thread may store a value for the same key
            // before the result is inserted below.
            V createdValue = create(key);
            if (createdValue == null) {
                return null;
            } else {
                synchronized (this) {
                    createCount++;
                    mapValue = map.put(key, createdValue);
                    // Another thread won the race: its value is put back and the created one
                    // discarded, leaving size unchanged, and entryRemoved reports the created
                    // value as replaced by the stored one.
                    if (mapValue != null) {
                        map.put(key, (V) mapValue);
                    } else {
                        size += safeSizeOf(key, createdValue);
                    }
                }

                if (mapValue != null) {
                    entryRemoved(false, key, createdValue, (V) mapValue);
                    return (V) mapValue;
                } else {
                    trimToSize(maxSize);
                    return createdValue;
                }
            }
        }
    }

    public final synchronized int getHitCount() {
        return hitCount;
    }

    public final synchronized int getMaxSize() {
        return maxSize;
    }

    public final synchronized int getMissCount() {
        return missCount;
    }

    @Nullable
    public final V put(@NonNull K key, @NonNull V value) {
        if (key != null && value != null) {
            Object previous;
            synchronized (this) {
                ++putCount;
                // The new weight is added before the put and the old one subtracted after, so
                // replacing an entry of size 3 with one of size 5 raises size by 2.
                size += this.safeSizeOf(key, value);
                previous = map.put(key, value);
                if (previous != null) {
                    size -= this.safeSizeOf(key, (V) previous);
                }
            }

            if (previous != null) {
                this.entryRemoved(false, key, (V) previous, value);
            }

            // Runs on replacement too, since a heavier replacement can push size over the limit.
            this.trimToSize(maxSize);
            return (V) previous;
        } else {
            throw new NullPointerException("key == null || value == null");
        }
    }

    public final synchronized int getPutCount() {
        return putCount;
    }

    @Nullable
    public final V remove(@NonNull K key) {
        Object previous;
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            synchronized (this) {
                previous = map.remove(key);
                if (previous != null) {
                    size -= safeSizeOf(key, (V) previous);
                }
            }

            if (previous != null) {
                // Explicit removals report evicted as false and a null new value, which is how
                // entryRemoved tells them from replacements.
                this.entryRemoved(false, key, (V) previous, null);
            }

            return (V) previous;
        }
    }

    public void resize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        } else {
            synchronized (this) {
                this.maxSize = maxSize;
            }
            // Shrinking the limit evicts at once; growing it evicts nothing.
            trimToSize(maxSize);
        }
    }

    public final synchronized int getSize() {
        return size;
    }

    /**
     * Default weight of 1 makes maxSize an entry count; an override must keep returning the same
     * value for an entry while it is cached, or the running size drifts from the real total.
     */
    public int sizeOf(@NonNull K key, @NonNull V value) {
        return 1;
    }

    /**
     * The copy iterates from least to most recently used; reading through the copy does not change
     * the cache's access order.
     */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap(this.map);
    }

    private int safeSizeOf(K key, V value) {
        int result = this.sizeOf(key, value);
        if (result < 0) {
            // Negative weights are rejected here, and this throws out of put, get or trimToSize
            // while the size bookkeeping is half done.
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        } else {
            return result;
        }
    }

    public void trimToSize(int maxSize) {

        Object key;
        Object value;
        while (true) {
            synchronized (this) {
                // Inconsistent sizeOf results: log and reset instead of throwing
                if (this.size < 0 || this.map.isEmpty() && this.size != 0) {
                    MLog.logError(TAG, "trimToSize sizeOf result size = " + size + ", map = " + map.size());
                    // Clearing here drops every entry without calling entryRemoved for any of
                    // them.
                    size = 0;
                    map.clear();
                }

                if (this.size <= maxSize || this.map.isEmpty()) {
                    return;
                }

                // The head entry is the least recently used; e.g. maxSize 2 with three entries of
                // weight 1 evicts only this one, leaving size 2.
                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf((K) key, (V) value);
                ++evictionCount;
            }

            // Called outside the lock after each single eviction, so other threads can use the
            // cache between evictions.
            entryRemoved(true, (K) key, (V) value, null);
        }
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer division rounds down: 1 hit and 2 misses give 33.
        int hitPercent = accesses != 0 ? 100 * hitCount / accesses : 0;
        return String.format(Locale.US, "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount, hitPercent);
    }
}
