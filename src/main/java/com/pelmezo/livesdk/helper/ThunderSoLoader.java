/*
 * Downloads, verifies, installs and loads one native library, libthunder.so, kept in a "thunder"
 * folder under the app's files directory, and sends statistics about each download or extraction
 * to a reporting endpoint. downloadSoFiles is the entry point. If the library and its ABI-named
 * sha1 marker already exist it returns true. Otherwise it registers the caller's callback in
 * sDownloadObservers and starts a single worker thread, which fetches a compressed archive and a
 * .sha1 file into the cache directory, checks the archive against the first sha1 line,
 * decompresses it and checks the library against the second line. The worker then notifies every
 * observer and reports stats. extractNativeLib instead decompresses a file whose path was set
 * through setSo7zInstalledPath and creates an empty sha1 marker; loadLibs finally loads the
 * installed library. sha1Zip and sha1So are shared between readSha1File and the two hash checks,
 * so readSha1File must run first in the same process.
 */
package com.pelmezo.livesdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ndk_lzma.union.UnLzma;
import com.pelmezo.livesdk.IThunderLibDownloadStatusCallback;
import com.pelmezo.livesdk.log.ThunderLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThunderSoLoader {

  private static final String TAG = "ThunderSoLoader";
  /**
   * Callbacks waiting for a download that is under way. They are added under their own monitor
   * while the class lock is held, and are invoked and cleared by the worker's success or failure
   * notifier, so each callback fires at most once per download.
   */
  private static LinkedList<IThunderLibDownloadStatusCallback> sDownloadObservers = new LinkedList<>();
  /**
   * Last non-null ABI given to downloadSoFiles, after armeabi has been mapped to armeabi-v7a. Once
   * set, getAbi returns it instead of asking the device.
   */
  private static String sAbiSet = null;

    /**
     * Lowercase digits, so computed hashes are compared with equals against the sha1 file's lines,
     * and those lines must be lowercase hex to match.
     */
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Subfolder of the files directory that holds the installed library and its sha1 marker file;
     * it is emptied before every new install.
     */
    private static final String SO_DIR_NAME = "thunder";
    /**
     * Path of a compressed library handed in from outside, consumed by
     * extractSo7zAndCreateSha1File. A non-null value means extraction is still pending;
     * extractNativeLib clears it after a successful extraction.
     */
    private static volatile String mStr7zSoInstallPath = null;

    /**
     * Values stored in DownloadStats.res. A run that passes every stage leaves res at its default
     * of 0.
     */
    private static final int ERR_ZIP_DOWNLOAD_FAILED = -1;
    private static final int ERR_SHA1_DOWNLOAD_FAILED = -2;
    private static final int ERR_ZIP_CHECK_FAILED = -3;
    private static final int ERR_SO_CHECK_FAILED = -4;
    private static final int ERR_LZMA_EXTRACT_FAILED = -5;

    /**
     * Each byte is masked to 0..255, then its high and low nibbles index HEX_ARRAY, giving two
     * characters per byte; for example the byte -81 (0xAF) becomes "af", and a 20-byte SHA-1
     * becomes 40 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * First and second lines of the downloaded sha1 file: the expected hash of the archive and of
     * the extracted library. They stay null until readSha1File runs, and equals(null) is false, so
     * both checks fail if the file was never read.
     */
    private static String sha1Zip = null;
    private static String sha1So = null;

    /**
     * Succeeds when the install folder and libthunder.so exist and the library's SHA-1 equals
     * sha1So. Because it relies on sha1So, it only gives a meaningful answer after readSha1File
     * has run in this process.
     */
    public static boolean checkThunderSoFile(File path) {
        File file = new File(path, SO_DIR_NAME);
        if (!file.exists()) {
            return false;
        }
        String[] libNames = new String[]{
                "libthunder.so",
        };

        boolean ok = true;

        for (String libName : libNames) {
            file = new File(new File(path, SO_DIR_NAME), libName);
            if (!file.exists()) {
                ok = false;
                ThunderLog.release(TAG, "checkThunderSoFile libthunder is not exists!");
                break;
            } else {
                ThunderLog.release(TAG, "checkThunderSoFile libthunder is ok, length=" + file.length());
            }

        }
        if (ok) {
            // Only the first library name is hashed, since the expected-hash file carries just one
            // library hash.
            file = new File(new File(path, SO_DIR_NAME), libNames[0]);
            String rightSha1 = sha1So;
            String sha1 = sha1Calc(file);
            // sha1Calc returns "" when the file can't be read, which compares unequal to any
            // 40-character hash, so a read error counts as a mismatch.
            if (!sha1.equals(rightSha1)) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Removes the cache files this class downloads: thunderbolt-*.zip and thunderbolt-*.sha1, plus
     * any file ending in .lz whatever its prefix. It is called in finally blocks after extraction,
     * so a failed extraction also discards the download and the next attempt fetches fresh copies.
     */
    private static void cleanUpDownloadedFiles(File downloadPath) {
        File[] files = downloadPath.listFiles();
        if (files != null) {
            for (File f : files) {
                if ((f.getName().startsWith("thunderbolt-") && (f.getName().endsWith(".zip") || f.getName().endsWith(".sha1")))
                        || (f.getName().endsWith(".lz"))) {
                    if (!f.delete()) {
                        ThunderLog.error(TAG, "delete file failed " + f.getAbsolutePath());
                    } else {
                        ThunderLog.release(TAG, "delete file ok " + f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Copies in 512-byte chunks. Errors are printed and swallowed, so the caller can't tell
     * whether the copy finished; the finally block closes the streams even when the copy stops
     * partway.
     */
    private static void copyFile(File src, File dest) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[512];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }

            input.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }

    }

    /**
     * Null-safe close that prints and swallows IOException, so it can run in finally blocks
     * without masking an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sLoaderHandler runs on sLoaderThread, which downloadSoFiles or extractNativeLib creates on
     * first use; results known at call time are posted there so callbacks run off the caller's
     * thread. sDownloadThread is non-null while a download worker is running.
     */
    private static Handler sLoaderHandler = null;
    private static Thread sDownloadThread = null;
    private static HandlerThread sLoaderThread;

    /**
     * Returns true only when the library is already installed. It returns false when a download is
     * started, is already running, or the ABI contains x86, and in those cases the outcome arrives
     * through the callback. Being synchronized on the class makes the check, register and start
     * steps atomic with respect to the worker's notifiers, which take the same lock.
     */
    public static synchronized boolean downloadSoFiles(final Context context, String abi, final IThunderLibDownloadStatusCallback statusCallback) {
        ThunderLog.release(TAG, "downloadSoFiles called");
        // Resolved before any report is sent, because reportDownloadStats builds its host from
        // domainPrefix.
        setDomainPrefix(context);

        if (sLoaderThread == null) {
            sLoaderThread = new HandlerThread("yrtcSoLoadState");
            sLoaderThread.start();
            Looper threadLooper = sLoaderThread.getLooper();
            sLoaderHandler = new Handler(threadLooper);
        }

        // Mapped so that the file names, the URLs and sAbiSet all use the armeabi-v7a build.
        if ("armeabi".equals(abi)) {
            abi = "armeabi-v7a";
        }

        // A null ABI leaves any earlier override in place, so getAbi may still return a value set
        // by a previous call.
        if (abi != null) {
            sAbiSet = abi;
            ThunderLog.release(TAG, "user set abi " + abi);
        }

        // Only a caller-supplied ABI is tested here; with null, the ABI later comes from getAbi.
        if (!TextUtils.isEmpty(abi) && abi.contains("x86")) {
            ThunderLog.warn(TAG, "x86 or x86_64 abi is not support!");
            return false;
        }

        // This check only tests that the files exist (library plus sha1 marker); the library's
        // hash is not checked.
        if (soFilesDownloaded(context, abi)) {
            if (statusCallback != null) {
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download success");
                        if (statusCallback != null) {
                            statusCallback.onLibDownloadSuccess();
                        }
                    }
                });
            }
            return true;
        } else {
            // Registered before the in-progress check, so a worker that is already running will
            // also notify this callback when it finishes.
            synchronized (sDownloadObservers) {
                if (statusCallback != null) {
                    sDownloadObservers.add(statusCallback);
                }
            }
        }

        // already in progress
        if (sDownloadThread != null) {
            // The running worker will report the final result to this callback through
            // sDownloadObservers; here it only learns that a download is under way.
            if (statusCallback != null) {
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download in progress");
                        if (statusCallback != null) {
                            statusCallback.onLibDownloading();
                        }
                    }
                });
            }
            return false;
        }

        if (soFilesDownloaded(context, abi)) {
            if (statusCallback != null) {
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download success");
                        if (statusCallback != null) {
                            statusCallback.onLibDownloadSuccess();
                        }
                    }
                });
            }
            return true;
        }

        // Downloads go to the cache directory, while the library is installed under the files
        // directory so it stays after the cache is cleared.
        final File downloadPath = context.getCacheDir();
        final File soInstallPath = context.getFilesDir();
        // Resolved once so that URLs, file names, the sha1 check and the stats all use the same
        // ABI even if sAbiSet changes during the download.
        final String fAbi = (abi == null ? getAbi() : abi);
        final String fPackageInfo = getAppPackageInfo(context);

        // The worker's anonymous class carries its own stats and downloadOk, so these values
        // belong to one run and are never shared between runs.
        sDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloadThunderSoFinished = false;
                Thread.currentThread().setName("yrtcSoDownload");
                stats.abi = fAbi;
                stats.packageInfo = fPackageInfo;

                long startTime = System.currentTimeMillis();

                // Index 0 is the archive and index 1 is its sha1 file. The archive is fetched
                // first so a failed archive download stops before the sha1 file is fetched.
                String[] urls = makeDownloadUrls(fAbi);
                // Each URL is tried at most six times: retries goes up after each failure, and the
                // loop stops once it exceeds 5, that is after the sixth failure with retries equal
                // to 6.
                final int retry_count = 5;

                // Called directly on the worker thread, unlike the handler-posted callbacks in
                // downloadSoFiles.
                if (statusCallback != null) {
                    statusCallback.onLibDownloading();
                }

                for (String url : urls) {
                    int retries = 0;
                    boolean downloadTunerLibOk;
                    while (true) {
                        long tunerLibTry = System.currentTimeMillis();
                        downloadTunerLib(url);
                        long tunerLibTryFinish = System.currentTimeMillis();
                        // succm only records the duration of the successful archive attempt; sha1
                        // downloads and failed attempts don't change it.
                        if ((url.endsWith(".zip") || url.endsWith(".lz")) && downloadOk) {
                            stats.succm = tunerLibTryFinish - tunerLibTry;
                        }
                        downloadTunerLibOk = downloadOk;
                        if (downloadOk) {
                            break;
                        }
                        ++ retries;
                        if (retries > retry_count) {
                            break;
                        }
                    }
                    // When the archive fails, the loop stops before stats.retry is updated, so its
                    // retries are not counted. When the sha1 file fails, the loop simply ends with
                    // downloadOk false.
                    if (!downloadTunerLibOk && (url.endsWith(".zip") || url.endsWith(".lz"))) {
                        stats.res = ERR_ZIP_DOWNLOAD_FAILED;
                        break;
                    }
                    stats.retry += retries;
                }

                long now = System.currentTimeMillis();
                // dotm covers all download attempts. startTime is then reset so stats.unzip
                // measures only the verification and extraction that follow.
                stats.dotm = now - startTime;
                startTime = now;

                // Reads whatever sha1 file is in the cache directory and fills sha1Zip and sha1So
                // for the two hash checks below.
                boolean sha1ok = readSha1File(downloadPath, fAbi);
                boolean zipOk = false;
                boolean tunerLibUnzipOk = false;

                // downloadOk holds the result of the last attempt of the last URL tried, so it is
                // true only if both the archive and the sha1 file arrived.
                if (downloadOk
                        && sha1ok) {
                    // check whether tuner lib is ok
                    zipOk = isZipFileDownloadOk(downloadPath, fAbi);
                    if (zipOk) {
                        if (isSupportLzma(fAbi)) {
                            // unlzmaAndCleanup returns "" on success or an error tag such as
                            // "-lz-exc", which is appended to the running err text.
                            String support = unlzmaAndCleanup(downloadPath, soInstallPath, fAbi);
                            stats.err = stats.err + support;
                        } else {
                            unzipAndCleanup(downloadPath, soInstallPath, fAbi);
                        }
                        // Success is decided by hashing the installed library against sha1So, not
                        // by the return value of the extractor.
                        tunerLibUnzipOk = checkThunderSoFile(soInstallPath);
                        now = System.currentTimeMillis();
                        stats.unzip = now - startTime;

                        if (tunerLibUnzipOk) {
                            onDownloadSuccess();
                        } else {
                            onDownloadFailed();
                        }
                        // Marks that the observers have been notified, so the fallback below
                        // doesn't notify them a second time.
                        downloadThunderSoFinished = true;
                    }
                }
                if (!downloadThunderSoFinished) {
                    onDownloadFailed();
                }

                // The first stage that failed decides res: archive download, then sha1 download or
                // read, then archive hash, then library hash. If every stage passes, res stays 0.
                if (!downloadOk) {
                    if (stats.res != ERR_ZIP_DOWNLOAD_FAILED) {
                        stats.res = ERR_SHA1_DOWNLOAD_FAILED;
                    }
                } else if (!sha1ok) {
                    stats.res = ERR_SHA1_DOWNLOAD_FAILED;
                } else if (!zipOk) {
                    stats.res = ERR_ZIP_CHECK_FAILED;
                } else if (!tunerLibUnzipOk) {
                    stats.res = ERR_SO_CHECK_FAILED;
                }

                final String full = "full";
                if (isSupportLzma(fAbi)) {
                    stats.submod = full.toLowerCase() + "-lzma";
                } else {
                    stats.submod = full.toLowerCase() + "-zip";
                }
                // Reporting happens after the observers have been notified, so callbacks don't
                // wait for the stats requests.
                reportStatsWithRetry();
                // Clears the worker reference only if it still points to this thread; the
                // notifiers normally cleared it already.
                synchronized (ThunderSoLoader.class) {
                    if (sDownloadThread == Thread.currentThread()) {
                        sDownloadThread = null;
                    }
                }
            }

            // Takes the class lock and then the observers lock, the same order downloadSoFiles
            // uses, so the two paths can't deadlock each other. Callbacks run on the worker thread
            // and the list is cleared afterwards.
            private void onDownloadSuccess() {
                synchronized (ThunderSoLoader.class) {
                    sDownloadThread = null;
                    synchronized (sDownloadObservers) {
                        for (IThunderLibDownloadStatusCallback item : sDownloadObservers) {
                            item.onLibDownloadSuccess();
                        }
                        sDownloadObservers.clear();
                    }
                }
            }

            // Same locking and clearing as onDownloadSuccess, but each observer receives
            // onLibDownloadFailed.
            private void onDownloadFailed() {
                synchronized (ThunderSoLoader.class) {
                    sDownloadThread = null;
                    synchronized (sDownloadObservers) {
                        for (IThunderLibDownloadStatusCallback item : sDownloadObservers) {
                            item.onLibDownloadFailed();
                        }
                        sDownloadObservers.clear();
                    }
                }
            }

            // Up to three attempts, stopping at the first one that gets an HTTP 200.
            private void reportStatsWithRetry() {
                int reportRetry = 0;
                int reportRetryLimit = 3;
                for (reportRetry = 0; reportRetry < reportRetryLimit; ++ reportRetry) {
                    if (reportDownloadStats(stats)) {
                        break;
                    }
                }
            }

            // generated statistics
            private DownloadStats stats = new DownloadStats();

            // Result of the most recent downloadTunerLib call. It is reset to true at the start of
            // each call and set to false on any failure.
            boolean downloadOk = true;

            // Streams one URL into a cache file whose name comes from getFileName(downloadUrl,
            // fAbi); getFileName uses only the URL's suffix. Each step appends a tag to stats.err:
            // "-uh-exc" or "-conn-exc" on connect errors, "-" plus the response code, "-len-err",
            // "-rd-exc" or "-wr-exc".
            private void downloadTunerLib(String downloadUrl) {
                downloadOk = true;
                HttpURLConnection conn = null;

                URL url = null;
                try {
                    url = new URL(downloadUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (url == null) {
                    ThunderLog.error(TAG, "url error " + downloadUrl);
                    downloadOk = false;
                    return;
                }

                // lengthOfFile actually holds the HTTP response code; it stays 0 if connecting
                // threw. For example, a normal response adds "-200" to err.
                int lengthOfFile = 0;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(6 * 1000);
                    conn.connect();
                    lengthOfFile = conn.getResponseCode();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    ThunderLog.error(TAG, "UnknownHostException!");
                    stats.err = stats.err + "-uh-exc";
                } catch (Throwable e) {
                    e.printStackTrace();
                    ThunderLog.error(TAG, "open connection except!");
                    stats.err = stats.err + "-conn-exc";
                }

                // conn is null only when openConnection itself threw. If connect or
                // getResponseCode threw, conn is still set and the read step below is still
                // attempted.
                if (conn == null) {
                    ThunderLog.error(TAG, "open connection failed!");
                    downloadOk = false;
                    return;
                }
                stats.err = stats.err + "-" + lengthOfFile;
                // set while writing or closing the output file; such failures are tagged "-rd-exc"
                boolean readThroughput = false;
                int total = 0;
                int fileLength = 0;
                InputStream is = null;
                OutputStream os = null;
                try {
                    // Only the content length decides whether the body is read. A value of -1,
                    // meaning the length is unknown, counts as a failure tagged "-len-err".
                    fileLength = conn.getContentLength();
                    if (fileLength >= 0) {
                        is = new BufferedInputStream(conn.getInputStream());
                        File output = new File(downloadPath, getFileName(downloadUrl, fAbi));
                        os = new FileOutputStream(output);

                        byte data[] = new byte[1024];
                        int count;
                        long lastReportTimeStamp = System.nanoTime();
                        long downloadStartTimeStamp = lastReportTimeStamp;
                        while ((count = is.read(data)) > 0) {
                            readThroughput = true;
                            os.write(data, 0, count);
                            readThroughput = false;
                            total += count;
                            long timeNow = System.nanoTime();
                            // Logs progress at most once per second. Throughput is total bytes ×
                            // 10^9 divided by the nanoseconds elapsed since the start, computed in
                            // long; for example, 3,000,000 bytes after 1.5×10^9 ns gives 2,000,000
                            // bytes/sec.
                            if (timeNow - lastReportTimeStamp > 1000000000L) {
                                long throughputPerSecond = (long)total * 1000000000L/(timeNow - downloadStartTimeStamp);
                                ThunderLog.release(TAG, "download progress " + total +
                                        "/" + fileLength + " speed " + throughputPerSecond + " bytes/sec");
                                lastReportTimeStamp = timeNow;
                            }
                        }
                        readThroughput = true;
                        os.close();
                    } else {
                        downloadOk = false;
                        stats.err = stats.err + "-len-err";
                    }
                } catch (Throwable e) {
                    downloadOk = false;
                    ThunderLog.error(TAG, "read connection except!");
                    e.printStackTrace();
                    if (readThroughput) {
                        stats.err = stats.err + "-rd-exc";
                    } else if (total == 0){
                        stats.err = stats.err + "-wr-exc";
                    }
                } finally {
                    closeQuietly(os);
                    closeQuietly(is);
                    // conn is known to be non-null here because of the earlier early return.
                    conn.disconnect();
                }
            }
        });

        sDownloadThread.start();
        // false means the download has only just started; the result will reach the observers
        // later.
        return false;
    }

    public static String getAbiString() {
        return getAbi();
    }

    private static String[] makeDownloadUrls(String fAbi) {
        String[] urls = new String[]{
                "", // 0: zip
                "", // 1: sha1
        };
		if (isSupportLzma(fAbi)) {
            urls[0] = "https://libs.download.example/" + getFileName("*.lz", fAbi);
        } else {
            urls[0] = "https://libs.download.example/" + getFileName("*.zip", fAbi);
        }
        urls[1] = "https://libs.download.example/" + getFileName("*.sha1", fAbi);

        return urls;
    }

    private static boolean isX86() {
        String[] supported_abis = Build.SUPPORTED_ABIS;
        return !supported_abis[0].contains("arm");
    }

    /**
     * Lowercase hex MD5 of the string's bytes in the platform default charset, or "" if MD5 is
     * unavailable.
     */
    private static String md5Calc(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest == null) {
            return "";
        }
        digest.update(str.getBytes());
        byte messageDigest[] = digest.digest();
        return bytesToHex(messageDigest);
    }

    /**
     * Builds the device part of a report query. time and ts both carry the same Unix time in
     * seconds, and key is the MD5 of "sodownload" followed by that timestamp and the fixed secret
     * value, so the receiver can check the key against the ts it is sent with. ph is the
     * URL-encoded brand, device and product, and os is the SDK level.
     */
    private static String getDeviceInfo() {
        String ts, tspd, secret;
        ts = "" + System.currentTimeMillis() / 1000;
        tspd = ts;
        secret = "REPORT_SECRET_PLACEHOLDER";

        String deviceInfo = "";
        deviceInfo += "&time=";
        deviceInfo += ts;
        deviceInfo += "&key=";
        deviceInfo += md5Calc("sodownload" + tspd + secret);
        deviceInfo += "&ts=";
        deviceInfo += tspd;
        deviceInfo += "&ph=";
        deviceInfo += URLEncoder.encode(Build.BRAND + "-" + Build.DEVICE + "-" + Build.PRODUCT);
        deviceInfo += "&os=";
        deviceInfo += Build.VERSION.SDK_INT;
        deviceInfo += "&ver=4.4.12.1";
        deviceInfo += "&mod=0";
        return deviceInfo;
    }

    /**
     * Tests only whether files exist: the install folder, libthunder.so, and the sha1 marker named
     * for the ABI. Because the marker name includes the ABI, a library installed for one ABI is
     * not treated as downloaded for another. Extraction either copies the marker in or creates it
     * empty.
     */
    public static boolean soFilesDownloaded(Context context, String abi) {
        boolean downloaded = true;
        if (abi == null) {
            abi = getAbi();
        }

        File soInstallPath = context.getFilesDir();
        File file = new File(soInstallPath, SO_DIR_NAME);

        if (!file.exists()) {
            downloaded = false;
        } else {
            String[] libNames = new String[]{
                    "libthunder.so",
            };

            for (String libName : libNames) {
                file = new File(new File(soInstallPath, SO_DIR_NAME), libName);
                if (!file.exists()) {
                    downloaded = false;
                    break;
                }
            }
            if (downloaded) {
                file = new File(soInstallPath, SO_DIR_NAME);
                // The marker sits in the install folder, not the cache, because the cache copy is
                // deleted by cleanUpDownloadedFiles.
                file = new File(file, getFileName("*.sha1", abi));
                downloaded = file.exists();
            }
        }
        return downloaded;
    }

    /**
     * Requires both the zip and the sha1 file in the cache. It then empties or creates the install
     * folder, unzips the archive into it and copies the sha1 file next to it. The cache files are
     * cleaned up in finally whether or not unzipping succeeds.
     */
    private static boolean unzipAndCleanup(File downloadPath, File soInstallPath, String abi) {
        boolean unzipOk = false;
		String fileName = getFileName("*.zip", abi);
        File output = new File(downloadPath, fileName);

        if (!output.exists()) {
            unzipOk = false;
        } else {
            String sha1 = getFileName("*.sha1", abi);
            File sha1Path = new File(downloadPath, sha1);
            if (!sha1Path.exists()) {
                unzipOk = false;
            } else {

                File left = new File(soInstallPath, SO_DIR_NAME);
                if (left.exists()) {
                    // File.delete fails on non-empty directories, so only plain files and empty
                    // subfolders directly inside are removed; failures are only logged.
                    File[] files = left.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (!f.delete()) {
                                ThunderLog.error(TAG, "delete file failed " + f.getAbsolutePath());
                            }
                        }
                    }
                } else if (!left.mkdir()) {
                    ThunderLog.error(TAG, "mkdir failed " + left.getAbsolutePath());
                }
                if (!left.exists()) {
                    unzipOk = false;
                    ThunderLog.error(TAG, "mkdir so so files failed");
                } else {
                    try {
                        ThunderSoLoader.unzip(output.getAbsolutePath(), left.getAbsolutePath());
                        // copy sha1 to install path
                        copyFile(sha1Path, new File(left, sha1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        cleanUpDownloadedFiles(downloadPath);
                    }
                }
            }
        }
        return unzipOk;
    }

    /**
     * Line one is taken as the archive hash and line two as the library hash. A missing line
     * leaves the matching field null, and the method still returns true; only a missing file or a
     * read error returns false.
     */
    private static boolean readSha1File(File downloadPath, String abi) {
        String sha1Path = getFileName("*.sha1", abi);
        File input = new File(downloadPath, sha1Path);
        if (!input.exists()) {
            return false;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(input)));
            sha1Zip = br.readLine();
            sha1So = br.readLine();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(br);
        }
        return true;
    }

    /**
     * Hashes the file in 4 KB chunks and returns lowercase hex. It returns "" if SHA-1 is
     * unavailable or the file can't be read.
     */
    private static String sha1Calc(File input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest == null) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(input);
            byte[] buf = new byte[4096];
            int len;
            while ((len = fis.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
            fis.close();
            byte messageDigest[] = digest.digest();
            return bytesToHex(messageDigest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return "";
    }

    /**
     * Hashes the archive kind that was downloaded (.lz or .zip, chosen by the same isSupportLzma
     * test as makeDownloadUrls) and compares it with sha1Zip.
     */
    private static boolean isZipFileDownloadOk(File downloadPath, String abi) {
    	String fileName = getFileName(isSupportLzma(abi) ? "*.lz" : "*.zip", abi);
        File file = new File(downloadPath, fileName);
        if (!file.exists()) {
            return false;
        }
        String sha1 = sha1Calc(file);
        return sha1.equals(sha1Zip);
    }

    private static String getFileName(String ext, String abi) {
        String suffix;
        if (ext.endsWith(".zip")) {
            suffix = ".zip";
        } else if (ext.endsWith(".lz")) {
            suffix = ".lz";
        } else if (ext.endsWith(".sha1")) {
            suffix = ".sha1";
        } else {
            throw new RuntimeException("impossible code reached!");
        }
        return ((new String("thunderbolt-")) + "full".toLowerCase() + "-4.4.12.1-" + abi) + suffix;
    }

    /**
     * Returns the override if one is set. Otherwise it takes the device's first supported ABI; any
     * ARM variant is normalised by process bitness, so a 64-bit process gets arm64-v8a and others
     * get armeabi-v7a. A non-ARM ABI such as "x86_64" is returned unchanged.
     */
    public static String  getAbi() {

        if (sAbiSet != null) {
            return sAbiSet;
        }

        String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
        String abi = SUPPORTED_ABIS[0];
        if (abi.contains("arm")) {
            if (is64Bit()) {
                abi = "arm64-v8a";
            } else {
                abi = "armeabi-v7a";
            }
        }
        return abi;
    }

    /**
     * These accessors lock the class; the field is also volatile because
     * extractSo7zAndCreateSha1File reads it directly.
     */
    public synchronized static void setSo7zInstalledPath(String path) {
        mStr7zSoInstallPath = path;
    }

    public synchronized static String getSo7zInstallPath() {
        return mStr7zSoInstallPath;
    }

    /**
     * Returns "" on success or a tag on failure: "-lz-null" or "-sh1-null" when a cache file is
     * missing, "-mk-err", "-lz-exc", or the extractor's non-zero code as text. The early returns
     * leave the cache untouched. Once extraction is attempted, the downloaded files are always
     * removed.
     */
    private static String unlzmaAndCleanup(File downloadPath, File soInstallPath, String abi) {
        String ret = "-null";
        String lzmaFileName = getFileName("*.lz", abi);
        File lzmaFile = new File(downloadPath, lzmaFileName);

        if (!lzmaFile.exists()) {
            return "-lz-null";
        }

        ThunderLog.release(TAG, "soFilesDownloaded: path =" + lzmaFile.getAbsolutePath());
        ThunderLog.release(TAG, "soFilesDownloaded: length =" + lzmaFile.length());

        String sha1FileName = getFileName("*.sha1", abi);
        File sha1File = new File(downloadPath, sha1FileName);
        if (!sha1File.exists()) {
            return "-sh1-null";
        }

        File left = new File(soInstallPath, SO_DIR_NAME);
        if (left.exists()) {
            File[] files = left.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.delete()) {
                        ThunderLog.error(TAG, "delete file failed " + f.getAbsolutePath());
                    }
                }
            }
        } else if (!left.mkdir()) {
            ThunderLog.error(TAG, "mkdir failed " + left.getAbsolutePath());
        }
        if (!left.exists()) {
            ThunderLog.error(TAG, "mkdir so so files failed");
            return "-mk-err";
        } else {
            try {
                // The decompressed output is written directly as libthunder.so, the name that
                // checkThunderSoFile and loadLibs look for.
                ret = unlzma(lzmaFile.getAbsolutePath(), left.getAbsolutePath() + File.separator + "libthunder.so");
                ThunderSoLoader.copyFile(sha1File, new File(left, sha1FileName));
            } catch (Exception e) {
                e.printStackTrace();
                return "-lz-exc";
            } finally {
                cleanUpDownloadedFiles(downloadPath);
            }
            return ret;
        }
    }

    /**
     * Passes the two paths to UnLzma.a and turns its int result into text: 0 gives "" and any
     * other value gives that number as text. A Throwable is rethrown as an Exception whose message
     * is "unlzma exception!!!".
     */
    private static String unlzma(String input, String output) throws Exception {
        String errMsg = "unlzma exception!!!";
        try {
            int ret = UnLzma.a(input, output);
            ThunderLog.release(TAG, "unlzma: ret =" + ret);
            if (0 == ret) {
                errMsg = "";
            } else {
                errMsg = String.valueOf(ret);
            }
            return errMsg;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new Exception(errMsg);
        }
    }

    /**
     * Extracts every entry into targetDir and returns "" on success, or "-zip-exc" if any
     * exception ends the loop. Entry names are joined to targetDir with the platform separator,
     * and existing files are truncated.
     */
    public static String unzip(String zipFile, String targetDir) throws IOException {
        String ret = "";
        int BUFFER = 4096; // buffer size used to decompress file

        try {
            File file = new File(targetDir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry entry;
                String name;
                String needReplace = "../";
                while ((entry = zin.getNextEntry()) != null) {

                    if (ret.equals("")) {

                        name = entry.getName();

                        // Entries whose name contains "../" are skipped entirely rather than
                        // written.
                        if (name.contains(needReplace)) {
                            continue;
                        }

                        // record the file path.
                        String fileName = targetDir + File.separator + name;

                        if (entry.isDirectory()) {
                            File fileGen = new File(fileName);
                            if (!fileGen.isDirectory()) {
                                fileGen.mkdirs();
                            }
                            continue;
                        }

                        FileOutputStream fout = new FileOutputStream(fileName, false);

                        try {
                            int c;
                            byte[] buffer = new byte[BUFFER];

                            while ((c = zin.read(buffer)) > 0) {
                                fout.write(buffer, 0, c);
                            }

                            // The inner finally closes the output file even when a read or write
                            // throws, and the outer finally closes the zip stream.
                            zin.closeEntry();
                        } finally {
                            fout.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ThunderLog.error(TAG, "Unzip exception: " + ex.toString());
            ret = "-zip-exc";
        }
        return ret;
    }

    public static boolean is64Bit() {
        // Reports the bitness of this process, which can differ from what the device supports.
        return android.os.Process.is64Bit();
    }

    private static boolean isSupportLzma(String abi) {
        return "full".toLowerCase().equals("full");
    }

    /**
     * URL-encoded "package-version" string sent as modver in reports. A null context gives null,
     * which appears as "null" in the query.
     */
    private static String getAppPackageInfo(Context context) {
        if (context != null) {
            return URLEncoder.encode(context.getPackageName() + "-" + getAppVersion(context));
        }
        return null;
    }

    /**
     * The literal "null" is used when the package lookup fails.
     */
    private static String getAppVersion(Context context) {
        String versionName = "null";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ThunderLog.error(TAG, "read app version exception " + e.getMessage());
        }
        return versionName;
    }

    /**
     * Fields collected for one report: retry is the total retries, dotm is the download time in
     * ms, succm is the time of the successful archive attempt, unzip is the extraction time, err
     * is the concatenated step tags and res is the result code. toString renders them as a query
     * fragment that is appended after getDeviceInfo.
     */
    static public class DownloadStats {
        public int retry;
        public long dotm;
        public long succm;
        public long unzip;
        public String err = "";
        public int res;
        public String abi;
        public String packageInfo = "";
        public String submod = "";

        private DownloadStats() {

        }

        @Override
        public String toString() {
            return "&abi=" + abi + "&retry=" + retry + "&dotm=" + dotm + "&succm=" + succm + "&unzip=" + unzip + "&err=" + err + "&res=" + res + "&modver=" + packageInfo + "&submod=" + submod;
        }
    }

    /**
     * %s is replaced with domainPrefix followed by domainBase, and the request uses plain http.
     */
    private static final String reportUrlBase = "http://%s/c.gif?act=sodownload";
    private static final String domainBase = "log.stats.example";
    private static String domainPrefix = null;

    /**
     * Computed once per process from the package name; any later call keeps the first value even
     * with a different context. Unknown packages get an empty prefix.
     */
    private static void setDomainPrefix(Context context) {
        String package_name = context.getPackageName();

        if (domainPrefix == null) {
            HashMap<String, String> packageName2Prefix = new HashMap<>();
            packageName2Prefix.put("com.duowan.mobile","yyapp-");
            packageName2Prefix.put("com.baidu.baizhan.client","baizhan-");
            packageName2Prefix.put("com.bdgame.assist","assistant-");
            packageName2Prefix.put("com.baidu.searchbox","union-");
            packageName2Prefix.put("com.baidu.haokan","union-");
            packageName2Prefix.put("com.baidu.tieba","union-");
            packageName2Prefix.put("com.baidu.minivideo","union-");
            packageName2Prefix.put("com.baidu.searchbox.lite","union-");
            packageName2Prefix.put("com.baidu.baijia","union-");
            packageName2Prefix.put("com.baidu.hkvideo","union-");
            packageName2Prefix.put("com.baidu.searchbox.tomas","union-");
            packageName2Prefix.put("com.hihonor.baidu.browser","union-");

            packageName2Prefix.put("com.yy.dreamer","dreamer-");
            packageName2Prefix.put("com.yy.yomi","yo-");
            packageName2Prefix.put("com.yy.mshowpro","mshow-");
            packageName2Prefix.put("com.yy.android.yykf","kf-");
            packageName2Prefix.put("com.yy.yyvoicetool","yuyin-");
            packageName2Prefix.put("yy.com.thunderbolt","");
            if (packageName2Prefix.containsKey(package_name)) {
                domainPrefix = packageName2Prefix.get(package_name);
            } else {
                domainPrefix = "";
            }
        }
        ThunderLog.release(TAG, "domain prefix = " + domainPrefix);
    }

    /**
     * Sends one request made of the base URL, the device fields and the stats fields. Only an HTTP
     * 200 counts as success; the response body is never read. A malformed URL or any exception
     * returns false.
     */
    private static boolean reportDownloadStats(DownloadStats stats) {
        if (stats == null) {
            return false;
        }

        String url = new String();
        url += String.format(reportUrlBase, (domainPrefix == null? "" : domainPrefix) + domainBase);

        url += getDeviceInfo();
        url += stats.toString();

        java.net.URL httpurl = null;
        try {
            httpurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (httpurl == null) {
            ThunderLog.error(TAG, "report url failed!");
            return false;
        }
        HttpURLConnection conn = null;
        boolean reporterr = true;
        try {
            conn = (HttpURLConnection) httpurl.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(6 * 1000);
            conn.connect();

            switch (conn.getResponseCode()) {
                case 200:
                    reporterr = false;
                    break;
                default:
                    break;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            ThunderLog.error(TAG, "open connection except!");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return !reporterr;
    }

    /**
     * A Runnable posted to sLoaderHandler by extractNativeLib. It reports the extraction result
     * with up to three attempts, like the download worker.
     */
    public static class extractReportThread implements Runnable {
        DownloadStats stats;

        public extractReportThread(String abi, String packageInfo, boolean result, long unzipCostLong, int retry, String err) {
            stats = new DownloadStats();
            // A successful extraction gives res 0 and err "0"; otherwise res is
            // ERR_LZMA_EXTRACT_FAILED and err is the last error tag.
            stats.res = result ? 0 : ERR_LZMA_EXTRACT_FAILED;
            stats.err = result ? "0" : err;
            stats.abi = abi;
            stats.packageInfo = packageInfo;
            stats.retry = retry;
            stats.unzip = unzipCostLong;
            final String full = "full";
            stats.submod = full.toLowerCase() + "-lzma";
        }

        @Override
        public void run() {
            ThunderLog.release(TAG, "reportSo7zStats in progress");
            int reportRetry = 0;
            int reportRetryLimit = 3;
            for (reportRetry = 0; reportRetry < reportRetryLimit; ++ reportRetry) {
                if (reportDownloadStats(stats)) {
                    break;
                }
            }
        }
    }

    public synchronized static boolean isSoFilesCompressed(Context context, String abi) {
        // True when a compressed library path is waiting and the installed library or its marker
        // is missing.
        return mStr7zSoInstallPath != null && !soFilesDownloaded(context, abi);
    }

    /**
     * Loads each installed library with System.load by absolute path. A missing file returns false
     * straight away, and a load error is logged and stops the loop with false.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static boolean loadLibs(Context context) {
        boolean ok = true;
        File soInstallPath = context.getFilesDir();
        File soPath = new File(soInstallPath, SO_DIR_NAME);
        if (!soPath.exists()) {
            return false;
        }

        String[] libNames = new String[]{
                "libthunder.so",
        };

        for (String libName : libNames) {
            File so = new File(soPath, libName);
            if (so.exists()) {
                long startTime = System.currentTimeMillis();
                try {
                    System.load(so.getAbsolutePath());
                    ThunderLog.release(TAG, "loadLibs cost=" + (System.currentTimeMillis() - startTime));
                } catch (Throwable e) {
                    ok = false;
                    e.printStackTrace();
                }
            } else {
                return false;
            }
            if (!ok) {
                ThunderLog.error(TAG, "soload finish " + so.getAbsolutePath() + " res " + ok);
                break;
            }
        }
        return ok;
    }

    /**
     * Tries the extraction up to four times: tryCount goes from 0 and the loop continues while it
     * is at most 3, so four failures end with tryCount 4. A success on the first try reports a
     * retry count of 0.
     */
    public static synchronized boolean extractNativeLib(Context context, String abi) {
        setDomainPrefix(context);
        File path = context.getFilesDir();
        long tryStart, tryEnd;
        tryStart = System.currentTimeMillis();
        boolean result = false;
        String err = "";
        int tryCount = 0;
        final int retry_count = 3;

        do {
            err = extractSo7zAndCreateSha1File(true, path, abi);
            result = err.equals("");
            // Clearing the path after success makes isSoFilesCompressed return false from then on.
            if (result) {
                setSo7zInstalledPath(null);
            }
            if (result) {
                break;
            }
            ++tryCount;
        } while (tryCount <= retry_count);

        tryEnd = System.currentTimeMillis();
        long unzipCostLong = 0;
        // The extraction time is reported only on success; a failure reports 0.
        if (result) {
            unzipCostLong = tryEnd - tryStart;
        }
        if (sLoaderThread == null) {
            sLoaderThread = new HandlerThread("yrtcSoLoadState");
            sLoaderThread.start();
            Looper threadLooper = sLoaderThread.getLooper();
            sLoaderHandler = new Handler(threadLooper);
        }
        ThunderLog.release(TAG, "extractNativeLib result=" + result + ", unzipCost=" + unzipCostLong + ", err=" + err);
        // The report is posted to the loader thread so extractNativeLib returns without waiting on
        // network requests.
        sLoaderHandler.post(new extractReportThread(abi, getAppPackageInfo(context), result, unzipCostLong, tryCount, err));
        return result;
    }

    /**
     * With resetSoFile set, it empties or creates the install folder and redirects path into it.
     * It then decompresses mStr7zSoInstallPath into libthunder.so and, on success, creates an
     * empty sha1 marker named for the ABI so that soFilesDownloaded reports the library as
     * present.
     */
    private static String extractSo7zAndCreateSha1File(boolean resetSoFile, File path, String abi) {
        String outError = "";
        String errMsg = "";
        boolean createSha1Result = false;
        if (resetSoFile) {
            File left = new File(path, SO_DIR_NAME);
            if (left.exists()) {
                File[] files = left.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.delete()) {
                            ThunderLog.release(TAG, "extractSo7z delete file:" + f.getAbsolutePath());
                        } else {
                            ThunderLog.error(TAG, "delete file failed " + f.getAbsolutePath());
                        }
                    }
                }
            } else if (!left.mkdir()) {
                ThunderLog.error(TAG, "mkdir failed " + left.getAbsolutePath());
            }
            path = left;
        }
        if (!path.exists()) {
            errMsg = "-mk-err";
            ThunderLog.error(TAG, "mkdir so files failed");
            return errMsg;
        }

        String str7zInstalledPath = path.getAbsolutePath() + File.separator + "libthunder.so";
        try {
            errMsg = unlzma(mStr7zSoInstallPath, str7zInstalledPath);
        } catch (Throwable e) {
            ThunderLog.error(TAG, "UnLzma: " + e.toString());
            return "-lz-exc";
        }

        //success
        if (errMsg.equals("")) {
            String str7zSha1InstalledPath = path.getAbsolutePath() + File.separator + getFileName("*.sha1", abi);
            try {
                File file = new File(str7zSha1InstalledPath);
                ThunderLog.release(TAG, "createSo7zSha1File: " + str7zSha1InstalledPath);
                // createNewFile returns false if the marker already exists, which yields
                // "-sh1-new". That can only happen when resetSoFile is false, because the reset
                // step deletes the old marker.
                createSha1Result = file.createNewFile();
                if (createSha1Result) {
                    outError = "";
                } else {
                    errMsg = "-sh1-new";
                }
            } catch (Exception e) {
                ThunderLog.error(TAG, "createSo7zSha1File: " + e.toString());
                errMsg = "-sh1-exc";
            }
        }
        if (errMsg.equals("")) {
            outError = "";
        } else {
            outError = errMsg;
            ThunderLog.error(TAG, "extractSo7zAndCreateSha1File failed! ");
        }


        return outError;
    }
}
