/*
 * Stores each Cache.Entry in its own file under the root folder, in the order: a format marker,
 * the key, the etag ("" for null), serverDate, ttl, softTtl, the header count and pairs, then the
 * data length and bytes. get checks the marker and the full key, so a file written for another key
 * with the same file name reads as a miss. A successful read refreshes the file's last-modified
 * time, and this is the recency that flush sorts by. Every instance method that touches files is
 * synchronized on the cache, so its reads, writes and trims do not interleave, and invalidate
 * rewrites an entry through get and put.
 */
package com.yy.mobile.http;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP response cache on disk: one file per key under the root folder. When the files pass
 * maxSize, the least recently used go until the rest fit in maxSize * (1 - shrinkFactor); flush()
 * trims the same way. The static helpers pick the app's cache folders.
 */
public class DiskCache implements Cache {
    /**
     * File-format marker written first; a file that does not start with it is treated as a miss.
     */
    private static final int MAGIC = 0x20150306;

    private final File rootDirectory;
    private final long maxSize;
    /**
     * Fraction of maxSize freed below the limit when trimming, e.g. maxSize 10 MB with 0.25 trims
     * down to 7.5 MB.
     */
    private final float shrinkFactor;

    public DiskCache(File rootDirectory, long maxSize, float shrinkFactor) {
        this.rootDirectory = rootDirectory;
        this.maxSize = maxSize;
        this.shrinkFactor = shrinkFactor;
    }

    /**
     * The folder uniqueName under the external cache folder while external storage is mounted,
     * else under the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Always asks for the external folder first; getCacheRootDir decides whether it can be
        // used.
        return new File(getCacheRootDir(context, true), uniqueName);
    }

    public static File getDest(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    /**
     * external: the external cache folder when it can be used, else the internal one.
     */
    public static File getCacheDir(Context context, boolean external, String uniqueName) {
        return new File(getCacheRootDir(context, external), uniqueName);
    }

    public static File getInternalCacheDir(Context context, boolean create, String uniqueName) {
        File dir = new File(getCacheRootDir(context, false), uniqueName);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCacheRootDir(Context context, boolean external) {
        // Falls back to the internal cache folder when external is false, the storage is not
        // mounted, or getExternalCacheDir returns null.
        if (external && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    private File fileFor(String key) {
        // Names the file by the key's hashCode and length, e.g. key "ab" has hashCode 3105 and
        // gives "3105_2"; two keys can still share a name, so put for one overwrites the other.
        return new File(rootDirectory, String.valueOf(key.hashCode()) + "_" + key.length());
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Comparing the stored key catches a file that belongs to a different key with the
            // same file name.
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            entry.etag = in.readUTF();
            // Turns the "" that put writes for a null etag back into null.
            if (entry.etag.isEmpty()) {
                entry.etag = null;
            }
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int headers = in.readInt();
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < headers; i++) {
                map.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = map;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            // Touching the file on read makes it the most recently used for flush's ordering.
            file.setLastModified(System.currentTimeMillis());
            return entry;
        } catch (IOException e) {
            // A truncated or unreadable file is deleted and reported as a miss.
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(MAGIC);
            out.writeUTF(key);
            // writeUTF cannot take null, so a null etag is written as "".
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            // Requires responseHeaders and data to be non-null.
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                // Null header values are stored as "" and come back as "", not null, unlike the
                // etag.
                out.writeUTF(header.getValue() == null ? "" : header.getValue());
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // A failed write removes the partly written file, and put returns without trimming or
            // reporting the failure.
            file.delete();
            return;
        }
        // Checked after every successful write against the total size of all files in the root
        // folder.
        if (sizeOf(rootDirectory.listFiles()) > maxSize) {
            flush();
        }
    }

    @Override
    public synchronized void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // Runs under the same lock as the nested get and put, which re-enter it; the get also
        // refreshes the file's recency.
        Entry entry = get(key);
        if (entry != null) {
            // Zeroes softTtl, and ttl as well when fullExpire is true, then writes the entry back
            // with everything else unchanged.
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = rootDirectory.listFiles();
        // listFiles returns null when the root folder is missing or is not a folder.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Drops the least recently used files until the rest fit in maxSize * (1 - shrinkFactor).
     */
    @Override
    public synchronized void flush() {
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = sizeOf(files);
        if (size <= maxSize) {
            return;
        }
        // Oldest last-modified time first, so the least recently written or read files go first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // E.g. maxSize 1000 and shrinkFactor 0.2 give target 800; with files of 500, 400 and 300
        // bytes (oldest first, total 1200), deleting the 500 leaves 700 and stops.
        long target = (long) (maxSize * (1 - shrinkFactor));
        for (File file : files) {
            if (size <= target) {
                break;
            }
            // The size is reduced by the file's length even if the delete fails.
            size -= file.length();
            file.delete();
        }
    }

    private static long sizeOf(File[] files) {
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    @Override
    public File getRootDirectory() {
        return rootDirectory;
    }
}
