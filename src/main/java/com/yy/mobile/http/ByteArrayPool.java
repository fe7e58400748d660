/*
 * Recycles byte arrays so callers can reuse buffers instead of allocating new ones. Each pooled
 * array sits in two lists at once. One keeps arrays in the order they were returned and is used to
 * evict the oldest when the total held length passes the limit. The other is sorted by length and
 * is used to hand out the smallest array that fits. takeBuffer and returnBuffer keep both lists
 * and the running total in step, all under the object's lock.
 */
package com.yy.mobile.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pool of byte arrays with LRU eviction
 */
public class ByteArrayPool {

    /**
     * Orders arrays by length; lengths are never negative, so the subtraction cannot overflow.
     */
    protected static final Comparator<byte[]> lengthComparator = new Comparator<byte[]>() {
        @Override
        public final int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    private List<byte[]> lruBuffers;

    private final int sizeLimit;

    private List<byte[]> sizeSortedBuffers;

    /**
     * Sum of the lengths of all pooled arrays, compared against sizeLimit to decide eviction.
     */
    private int currentSize;

    public ByteArrayPool(int limit) {
        lruBuffers = new LinkedList<byte[]>();
        sizeSortedBuffers = new ArrayList(64);
        currentSize = 0;
        this.sizeLimit = limit;
    }

    private synchronized void trimToLimit() {
        while (this.currentSize > this.sizeLimit) {
            // Evicts from the head, which is the earliest returned array. Example: with a limit of
            // 20 holding 8 then 10, returning 16 makes the total 34, so 8 and then 10 are dropped,
            // leaving 16.
            byte[] arr = (byte[]) this.lruBuffers.remove(0);
            this.sizeSortedBuffers.remove(arr);
            this.currentSize -= arr.length;
        }
    }

    public synchronized byte[] takeBuffer(int len) {
        // Ascending scan, so the first fit is the smallest pooled array at least len long; the
        // caller may get an array longer than len.
        for (int i = 0; i < this.sizeSortedBuffers.size(); i++) {
            byte[] buf = (byte[]) this.sizeSortedBuffers.get(i);
            if (buf.length >= len) {
                this.currentSize -= buf.length;
                this.sizeSortedBuffers.remove(i);
                this.lruBuffers.remove(buf);
                return buf;
            }
        }
        // With no fit, a new array is allocated, and the pool only counts it once it is returned.
        return new byte[len];
    }

    public synchronized void returnBuffer(byte[] buf) {
        if (buf != null) {
            // An array longer than the limit is not pooled, since it alone would exceed the limit.
            if (buf.length <= this.sizeLimit) {
                this.lruBuffers.add(buf);
                // Insertion point keeps the list sorted. Example: with lengths [4, 8, 16],
                // returning 10 makes binarySearch give -3, so pos is 2 and the list becomes [4, 8,
                // 10, 16].
                int pos = Collections.binarySearch(this.sizeSortedBuffers, buf, lengthComparator);
                if (pos < 0) {
                    pos = -(pos + 1);
                }
                this.sizeSortedBuffers.add(pos, buf);
                this.currentSize += buf.length;
                trimToLimit();
            }
        }
    }

}
