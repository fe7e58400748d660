/*
 * Collects static helpers for effect packages on disk: reading config files into strings,
 * resolving which effect files a directory holds, parsing mixed-filter settings, copying assets,
 * hashing names and dumping a GL texture to a JPEG. readFileToString is the shared reader used by
 * parseStickerPaths, listEffectFiles and parseMixedConfig. listEffectFiles in turn backs
 * checkEffectDirectory and getFirstEffectFile. The two static fields are shared by every caller
 * and are not guarded by any lock. Failures are mostly logged and turned into null, empty or
 * default results rather than thrown.
 */
package tv.athena.live.beauty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.live.videoeffect.api.EffectInfo;

public class VideoEffectFileUtil {
    private static final String LOG_TAG = "FileUtil";
    /**
     * Cache checked first by md5. A hit returns the stored string without hashing.
     */
    private static final Map<String, String> md5Cache = new HashMap(10);
    /**
     * Counter appended to image file names by nextImageFilePath. It starts at 1 and is incremented
     * after each use.
     */
    private static int imageCounter = 1;

    /**
     * Reads a sticker package's JSON descriptor and maps the keys "sticker" and "sticker_lut" to
     * paths under the unzipped root. A null path returns an empty map. An unreadable file yields
     * "" and a JSON exception, so the map also comes back empty, because the puts run only after
     * all parsing succeeds.
     */
    public static HashMap<String, String> parseStickerPaths(String unzippedStickerRootPath, String jsonFilePath) {
        HashMap<String, String> targetRet = new HashMap<String, String>();
        String stickEffect = null;
        String stickLutEffect = null;

        if (jsonFilePath != null) {
            String jsonContent = readFileToString(jsonFilePath);
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                JSONArray effectTypeList = jsonObject.getJSONArray("effectTypeList");
                // The count of entries in effectTypeList decides the layout. One entry means
                // effectList[0] is the sticker; two mean [0] is the LUT and [1] is the sticker.
                // Any other count leaves both null, yet both keys are still put with null values.
                // Example: root /a, two types and effectList ["lut.of","s.of"] give
                // sticker_lut=/a/lut.of and sticker=/a/s.of.
                if (effectTypeList.length() == 1) {
                    stickEffect = unzippedStickerRootPath + "/" + jsonObject.getJSONArray("effectList").getString(0);
                } else if (effectTypeList.length() == 2) {
                    // 两个特效时，第一个是lut，第二个是贴纸
                    stickLutEffect = unzippedStickerRootPath + "/" + jsonObject.getJSONArray("effectList").getString(0);
                    stickEffect = unzippedStickerRootPath + "/" + jsonObject.getJSONArray("effectList").getString(1);
                }
                targetRet.put("sticker", stickEffect);
                targetRet.put("sticker_lut", stickLutEffect);
                LogWrapper.info(LOG_TAG, "stickEffect:" + stickEffect + " ,stickLutEffect:" + stickLutEffect);
            } catch (JSONException e) {
                LogWrapper.error(LOG_TAG, "exception:" + e.toString() + " , jsonFile:" + jsonFilePath);
            }
        }
        return targetRet;
    }

    /**
     * Validates an effect directory with distinct codes: -1 for a null or empty path, -2 when
     * effectconfig.conf is absent, -3 when the config lists no files or fails to parse, and 0
     * otherwise. The config must exist to get past -2, so listEffectFiles here always takes its
     * config branch rather than the loose .ofeffect fallback.
     */
    public static int checkEffectDirectory(String effectDir) {
        if (TextUtils.isEmpty(effectDir)) {
            return -1;
        }

        String effectConfigPath = effectDir + "/effectconfig.conf";
        if (!new File(effectConfigPath).exists()) {
            return -2;
        }

        List<String> fileList = listEffectFiles(effectDir);
        if (fileList == null || fileList.isEmpty()) {
            return -3;
        }

        return 0;
    }

    /**
     * Copies an asset into targetDir under the same name, creating the directory first, and skips
     * the copy if the target already exists. On any exception, both streams are closed and the
     * target is deleted once the output had been opened, so a later call retries instead of
     * keeping a truncated file.
     */
    public static void copyAssetFile(Context context, String targetDir, String assetFileName) {
        FileOutputStream myOutput = null;
        InputStream myInput = null;

        String targetPath = targetDir + "/" + assetFileName;
        try {
            File myPath = new File(targetDir);
            if (!myPath.exists()) {
                myPath.mkdirs();
            }

            File file = new File(targetPath);
            if (!file.exists()) {
                myInput = context.getAssets().open(assetFileName);
                myOutput = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read reports no more bytes. For example, a 2500-byte
                // asset is written as 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.close();
                myInput.close();
            }
        } catch (Exception e) {
            closeQuietly(myInput);
            if (myOutput != null) {
                closeQuietly(myOutput);
                new File(targetPath).delete();
            }
            LogWrapper.error(LOG_TAG, "copyAssetFile: error, name= " + assetFileName + "dirPath=" + targetDir + "\n" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the path already exists, even if it is a file rather than a directory.
     * Otherwise it returns whether mkdirs created the directory and any missing parents.
     */
    public static boolean ensureDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        return !dirFile.exists() ? dirFile.mkdirs() : true;
    }

    /**
     * Uses String.hashCode, so the name is a decimal int that may start with a minus sign, and
     * different inputs can share it. A null txt throws NullPointerException.
     */
    public static String getHashName(String txt) {
        return String.valueOf(txt.hashCode());
    }

    /**
     * Builds the cache path on external storage and creates only its last level with mkdir. The
     * path is returned whether or not creation succeeded.
     */
    public static String getVideoEffectCacheDir() {
        String dirPathStr = Environment.getExternalStorageDirectory().toString() + File.separator + "videoeffect_cache";
        File dirPath = new File(dirPathStr);
        if (!dirPath.exists() && !dirPath.isDirectory()) {
            dirPath.mkdir();
        }

        return dirPath.getPath();
    }

    private static String nextImageFilePath() {
        String dirPathStr = Environment.getExternalStorageDirectory().toString() + File.separator + "videoeffect_image";
        File dirPath = new File(dirPathStr);
        if (!dirPath.exists() && !dirPath.isDirectory()) {
            dirPath.mkdir();
        }

        // The thread id and counter are concatenated directly. For example, thread 12 with counter
        // 3 yields .../videoeffect_image/image-123, and the counter moves to 4.
        return dirPathStr + File.separator + "image-" + Thread.currentThread().getId() + imageCounter++;
    }

    /**
     * Returns the path of uiinfo.conf inside filePath, or null for an empty path or when that file
     * does not exist. One trailing slash is dropped first, so "/x/" and "/x" both yield
     * "/x/uiinfo.conf".
     */
    public static String getUiInfoPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String realFilePath = filePath;
        if (filePath.endsWith("/")) {
            realFilePath = kotlin.text.StringsKt.dropLast(filePath, 1);
        }

        String path = realFilePath + "/uiinfo.conf";
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Reads a whole text file with the platform default charset and concatenates lines without
     * line breaks. Any failure, including a missing file, is logged and yields "" or the text read
     * so far, so JSON callers then see a parse error rather than an I/O error.
     */
    public static String readFileToString(String filePath) {
        String targetRet = "";
        InputStream instream = null;
        BufferedReader bufferedReader = null;

        try {
            instream = new FileInputStream(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(instream));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                targetRet += line;
            }
            instream.close();
            bufferedReader.close();
        } catch (Exception e) {
            LogWrapper.error(LOG_TAG, "exception:" + e.toString());
        }

        return targetRet;
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, left-padded to 32
     * characters. Null or empty input gives "". A cache hit skips hashing, and any exception while
     * hashing returns the input unchanged.
     */
    public static String md5(String string) {
        if (string != null && string.length() != 0) {
            String md5Str = md5Cache.get(string);
            if (md5Str != null) {
                return md5Str;
            } else {
                try {
                    MessageDigest e = MessageDigest.getInstance("MD5");
                    e.update(string.getBytes());
                    byte[] messageDigest = e.digest();
                    // Signum 1 treats the 16 digest bytes as unsigned, so the value is never
                    // negative. Its hex form drops leading zeros; for example, a digest starting
                    // with byte 0x0a gives only 31 digits before padding.
                    BigInteger number = new BigInteger(1, messageDigest);
                    // 左侧补0到32位
                    for (md5Str = number.toString(16); md5Str.length() < 32; md5Str = "0" + md5Str) {
                        ;
                    }

                    return md5Str;
                } catch (Exception ex) {
                    return string;
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Returns false instead of throwing when the check fails, for example when a null name makes
     * the File constructor throw.
     */
    public static boolean isFileExist(String fileName) {
        try {
            return new File(fileName).exists();
        } catch (Exception e) {
            LogWrapper.warn("FileUtil", "isFileExist.exception = " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Resolves an effect directory to its effect file paths and never returns null. When
     * effectconfig.conf exists, each name in its effectList is joined to the directory and listed
     * in order, whether or not that file exists; a JSON error keeps the entries added before it.
     * Without the config, each regular file directly in the directory whose name ends in .ofeffect
     * is listed, in the order listFiles returns. Empty input gives an empty list.
     */
    public static List<String> listEffectFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return new ArrayList<>();
        }
        String realDir = dirPath;
        // Only one trailing slash is dropped, so "/x/" becomes "/x" and joined paths get a single
        // separator.
        if (dirPath.endsWith("/")) {
            realDir = kotlin.text.StringsKt.dropLast(dirPath, 1);
        }
        String filePath = realDir + "/effectconfig.conf";

        List<String> list = new ArrayList<>();
        if (new File(filePath).exists()) {
            String jsonString = readFileToString(filePath);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray effectArray = jsonObject.getJSONArray("effectList");
                for (int i = 0; i < effectArray.length(); i++) {
                    String effectFileString = realDir + "/" + effectArray.getString(i);
                    list.add(effectFileString);
                    LogWrapper.info(LOG_TAG, "parseEffectConfig: " + effectFileString + ", exist=" + isFileExist(effectFileString));
                }
            } catch (JSONException e) {
                LogWrapper.error(LOG_TAG, "exception:" + e.toString() + " , jsonFile:" + filePath);
            }
        } else {
            LogWrapper.error(LOG_TAG, "parseEffectConfig: ignore, not exist: " + filePath);

            // 没有配置文件时，兼容直接放在目录下的.ofeffect文件
            File dir = new File(realDir);
            if (dir.exists()) {
                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname != null && pathname.isFile() && pathname.getName().endsWith(".ofeffect");
                    }
                });
                // listFiles returns null when the directory cannot be read or is not a directory.
                // In that case an empty list comes back.
                if (files == null) {
                    return list;
                }
                for (File f : files) {
                    if (f.exists()) {
                        LogWrapper.warn(LOG_TAG, "parseEffectConfig: hit compat path: " + f.getAbsolutePath());
                        list.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the first listed effect file, or null. With a config this is effectList[0]; without
     * one it depends on the order listFiles returns.
     */
    public static String getFirstEffectFile(String dirPath) {
        List<String> list = listEffectFiles(dirPath);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Builds a MixedConfig by reading filterConfString as a file path. ParamSettingDefVal becomes
     * props, defaulting to 0 when it is missing or not a number. Each ParamSettingInfo entry
     * becomes a MixedParam of index, name, default, max and min. Any other parsing failure,
     * including an unreadable file whose "" content is not JSON, returns null.
     */
    public static EffectInfo.MixedConfig parseMixedConfig(String filterName, String filterConfString) {
        if (TextUtils.isEmpty(filterConfString)) {
            return null;
        }
        try {
            String jsonString = readFileToString(filterConfString);
            LogWrapper.info(LOG_TAG, "parseMixedConfig: " + jsonString);

            JSONObject obj = new JSONObject(jsonString);

            float props = 0f;
            try {
                // getString coerces numbers, so "0.8" and 0.8 both give 0.8f. An absent key or
                // non-numeric text throws here, and the exception is swallowed so props stays 0.
                props = Float.valueOf(obj.getString("ParamSettingDefVal"));
            } catch (Exception e) {
            }

            ArrayList<EffectInfo.MixedParam> mixedParams = new ArrayList<>();
            if (obj.has("ParamSettingInfo")) {
                JSONArray mixedParamsJson = obj.getJSONArray("ParamSettingInfo");
                for (int i = 0; i < mixedParamsJson.length(); i++) {
                    // The cast expects each element to be an object. A non-object element throws
                    // ClassCastException, which the outer catch turns into a null result.
                    JSONObject parObj = (JSONObject) mixedParamsJson.get(i);

                    int index = parObj.getInt("FilterIndex");
                    String name = parObj.getString("ParamName");
                    float val = (float) parObj.getDouble("DefValue");
                    float max = (float) parObj.getDouble("MaxValue");
                    float min = (float) parObj.getDouble("MinValue");

                    mixedParams.add(new EffectInfo.MixedParam(index, name, val, max, min));
                }
            }

            // The first argument is always an empty string; props carries the ParamSettingDefVal
            // value.
            return new EffectInfo.MixedConfig(
                    "",
                    filterName,
                    props,
                    mixedParams
            );
        } catch (Exception e) {
            LogWrapper.warn(LOG_TAG, "parseMixedConfig: error, target=" + filterConfString + "\n" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Closes a non-null Closeable and logs an IOException rather than rethrowing it. Other runtime
     * exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogWrapper.error(LOG_TAG, "exception:" + e.fillInStackTrace());
            }
        }
    }


    /**
     * Reads a GL texture back into a bitmap and saves it asynchronously as a JPEG named
     * clsName_tag in the cache directory. A temporary framebuffer is bound, the texture is
     * attached as color attachment 0, and glReadPixels copies width*height RGBA bytes. The default
     * framebuffer is then rebound and the temporary one deleted, whether or not the read ran. It
     * needs a current GL context on the calling thread.
     */
    public static void saveTextureAsImage(final int inputTexture, final int width, final int height, String clsName, String tag) {
        final String dir = getVideoEffectCacheDir();
        final String filePath = clsName + "_" + tag;

        int fbo[] = new int[1];
        GLES20.glGenFramebuffers(1,fbo,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,fbo[0]);
        // The read is skipped for a zero framebuffer id, a negative texture id or a non-positive
        // size. Example: 720x1280 needs 720*1280*4 = 3,686,400 bytes.
        if (fbo[0] != 0 && inputTexture >= 0 && (width>0) && (height>0)) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D,inputTexture,0);
            ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, (int) width, (int) height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                bitmap.copyPixelsFromBuffer(pixelBuffer);
                saveBitmapAsJpeg(bitmap, dir, filePath);
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        GLES20.glDeleteFramebuffers(1,fbo,0);
    }

    /**
     * Runs the JPEG write on a new thread so the calling GL thread is not blocked. The bitmap is
     * handed over and compressed later, so it must stay valid until that thread finishes. The
     * output goes to dir/filePath.jpg at quality 100.
     */
    private static void saveBitmapAsJpeg(final Bitmap bitmap, final String dir, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fullPath = dir + "/" + filePath + ".jpg";
                FileOutputStream out = null;

                File file = new File(filePath);
                file.mkdir();

                try {
                    // If the stream cannot be opened, the error is logged and nothing is written.
                    // Failures to flush or close are also only logged.
                    out = new FileOutputStream(fullPath);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, String.format(Locale.getDefault(), "%s not found: %s", fullPath, e.toString()));
                    out = null;
                }

                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "save to file failed: IOException happened:" + e.toString());
                    }
                }
            }
        }).start();
    }
}
