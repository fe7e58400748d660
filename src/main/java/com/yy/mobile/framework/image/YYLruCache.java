/*
 * Size-bounded cache that evicts the least recently used entries. A LinkedHashMap in access order
 * keeps the oldest entry first. put and get (through create) add entries, then trimToSize removes
 * entries from the head until the summed sizeOf values fit maxSize. The map, size and counters are
 * guarded by the instance lock; sizeOf runs inside it, while create and entryRemoved run outside
 * it.
 */
package com.yy.mobile.framework.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class YYLruCache<K, V> {
    private final LinkedHashMap<K, V> map;
    private static final String TAG = "YYLruCache";
    /**
     * Sum of sizeOf over all entries, in the same unit as maxSize; with the default sizeOf of 1 it
     * equals the entry count.
     */
    private int size;
    private int maxSize;

    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public YYLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument, true, selects access order: each get or put moves the entry to the
        // tail, so the iterator's first entry is the least recently used.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Guards every size update against a negative sizeOf, which would corrupt the running total.
     */
    private int safeSizeOf(K key, V value) {
        int result = this.sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        } else {
            return result;
        }
    }

    /**
     * Hook that computes a value on a miss; the default null makes get return null without storing
     * anything.
     */
    @Nullable
    public V create(@NonNull K key) {
        return null;
    }

    public final synchronized int getCreateCount() {
        return this.createCount;
    }

    /**
     * Hook called outside the lock whenever an entry leaves the cache. evicted is true only for
     * trimToSize removals, and newValue is set only when a put or a racing create replaced the
     * value.
     */
    public void entryRemoved(boolean evicted, @NonNull K key, @NonNull V oldValue, @Nullable V newValue) {
    }


    /**
     * With a limit of -1, size can never be at or below the limit, so trimToSize removes entries
     * until the map is empty.
     */
    public final void evictAll() {
        this.trimToSize(-1);
    }

    public final synchronized int getEvictionCount() {
        return this.evictionCount;
    }

    /**
     * On a hit, the map lookup also refreshes recency. On a miss, create runs without the lock, so
     * another thread may store the same key meanwhile. The stored value then wins, the created
     * value is reported through entryRemoved, and no trim is needed because size did not change.
     */
    @Nullable
    public final V get(@NonNull K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            V mapValue;
            V createdValue;
            synchronized (this) {
                mapValue = this.map.get(key);
                if (mapValue != null) {
                    ++this.hitCount;
                    return mapValue;
                }

                ++this.missCount;
            }

            createdValue = this.create(key);
            if (createdValue == null) {
                return null;
            } else {
                synchronized (this) {
                    ++this.createCount;
                    mapValue = this.map.put(key, createdValue);
                    if (mapValue != null) {
                        // another value was added meanwhile; keep it and drop the created one
                        this.map.put(key, mapValue);
                    } else {
                        this.size += this.safeSizeOf(key, createdValue);
                    }
                }

                if (mapValue != null) {
                    this.entryRemoved(false, key, createdValue, mapValue);
                    return mapValue;
                } else {
                    this.trimToSize(this.maxSize);
                    return createdValue;
                }
            }
        }
    }

    public final synchronized int getHitCount() {
        return this.hitCount;
    }

    public final synchronized int getMaxSize() {
        return this.maxSize;
    }

    public final synchronized int getMissCount() {
        return this.missCount;
    }

    /**
     * Adds the new value's size before replacing and subtracts the old value's size afterward;
     * replacing a size-3 value with a size-5 one raises size by 2. The replaced value is reported,
     * then the cache is trimmed to maxSize.
     */
    @Nullable
    public final V put(@NonNull K key, @NonNull V value) {
        if (key != null && value != null) {
            V previous;
            synchronized (this) {
                ++this.putCount;
                this.size += this.safeSizeOf(key, value);
                previous = this.map.put(key, value);
                if (previous != null) {
                    this.size -= this.safeSizeOf(key, previous);
                }
            }

            if (previous != null) {
                this.entryRemoved(false, key, previous, value);
            }

            this.trimToSize(this.maxSize);
            return previous;
        } else {
            throw new NullPointerException("key == null || value == null");
        }
    }

    public final synchronized int getPutCount() {
        return this.putCount;
    }

    /**
     * Removal is not an eviction, so entryRemoved gets evicted false and a null newValue.
     */
    @Nullable
    public final V remove(@NonNull K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            V previous;
            synchronized (this) {
                previous = this.map.remove(key);
                if (previous != null) {
                    this.size -= this.safeSizeOf(key, previous);
                }
            }

            if (previous != null) {
                this.entryRemoved(false, key, previous, null);
            }

            return previous;
        }
    }

    /**
     * The new limit is stored under the lock; trimming then runs outside it because trimToSize
     * takes the lock for each step.
     */
    public void resize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        } else {
            synchronized (this) {
                this.maxSize = maxSize;
            }
            this.trimToSize(maxSize);
        }
    }

    public final synchronized int getSize() {
        return this.size;
    }

    public int sizeOf(@NonNull K key, @NonNull V value) {
        return 1;
    }


    /**
     * Copy in current access order, least recently used first; later cache changes do not affect
     * it.
     */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(this.map);
    }

    /**
     * Evicts one entry per locked step and calls entryRemoved outside the lock before the next
     * step. It stops when size is at or under maxSize or the map is empty.
     */
    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                if (this.size < 0 || this.map.isEmpty() && this.size != 0) {
                    // sizeOf() returned inconsistent results; reset the cache
                    MLog.logDebugMessage(TAG, "trimToSize sizeOf result size = " + this.size + ", map = " + this.map.size());
                    this.size = 0;
                    this.map.clear();
                }

                if (this.size <= maxSize || this.map.isEmpty()) {
                    return;
                }

                // The first entry in access order is the least recently used.
                Map.Entry<K, V> toEvict = this.map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                this.map.remove(key);
                this.size -= this.safeSizeOf(key, value);
                ++this.evictionCount;
            }

            this.entryRemoved(true, key, value, null);
        }
    }

    /**
     * Hit rate is the integer percentage of hits over all get lookups: 3 hits and 1 miss give 75,
     * and no lookups give 0.
     */
    public final synchronized String toString() {
        int accesses = this.hitCount + this.missCount;
        int hitPercent = accesses != 0 ? 100 * this.hitCount / accesses : 0;
        return String.format(Locale.US, "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", new Object[]{this.maxSize, this.hitCount, this.missCount, hitPercent});
    }

}
