/*
 * Finds video-effect files on disk, parses their JSON configs and saves GL texture contents as
 * JPEG files. Effect directories are resolved by listEffectPaths, which reads the effectList array
 * of effectconfig.conf through readFileToString and otherwise scans for .ofeffect files;
 * getFirstEffectPath and validateEffectDir build on that list. parseMixedConfig and
 * parseStickerConfig turn other JSON files into an EffectInfo.MixedConfig or a key-to-path map.
 * saveFramebufferToImage must run on a thread with a current GL context and hands the bitmap to
 * saveBitmapAsJpeg, which writes it on a new thread.
 */
package tv.athena.live.videoeffect.api.util;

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

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * md5 checks this map before hashing, and a hit returns the stored string without computing a
     * digest.
     */
    private static final Map<String, String> md5Cache = new HashMap<>(10);

    /**
     * Copies the asset assertName into dir under the same name, creating dir first. A target that
     * already exists is left as it is and never overwritten. On any failure the error is printed
     * and the target is deleted, so a half-written file is not later skipped by the exists check.
     */
    public static void copyAssetFile(Context context, String dir, String assertName) {
        String absPath = dir + "/" + assertName;
        try {
            File dirFulePath = new File(dir);
            if (!dirFulePath.exists()) {
                dirFulePath.mkdirs();
            }
            File file = new File(absPath);
            if (!file.exists()) {
                try (InputStream is = context.getAssets().open(assertName);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(absPath).delete();
        }
    }

    /**
     * Returns true when anything already exists at dir, or when mkdirs creates it along with any
     * missing parents; false only when that creation fails.
     */
    public static boolean ensureDirectory(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            return directory.mkdirs();
        }
        return true;
    }

    /**
     * Decimal form of String.hashCode, which can be negative: "a" gives "97". A null sign throws
     * NullPointerException.
     */
    public static String hashCodeString(String sign) {
        return String.valueOf(sign.hashCode());
    }

    /**
     * Returns the path of uiinfo.conf inside effectDir only when that file exists, otherwise null.
     * One trailing slash is stripped first, so "/x/fx/" yields "/x/fx/uiinfo.conf".
     */
    public static String getUiInfoConfigPath(String effectDir) {
        if (TextUtils.isEmpty(effectDir)) {
            return null;
        }
        if (effectDir.endsWith("/")) {
            effectDir = effectDir.substring(0, effectDir.length() - 1);
        }
        String uiFilePath = effectDir + "/uiinfo.conf";
        File uiInfoConfigFile = new File(uiFilePath);
        return uiInfoConfigFile.exists() ? uiFilePath : null;
    }

    /**
     * With effectconfig.conf present, each effectList entry is joined to effectDir and added
     * whether or not that file exists; existence is only logged. A JSON error is logged and
     * returns whatever was collected before it. Without the config, every regular .ofeffect file
     * in the directory is returned by absolute path, in listFiles order.
     */
    public static List<String> listEffectPaths(String effectDir) {
        if (TextUtils.isEmpty(effectDir)) {
            return new ArrayList<>();
        }

        // Stripping one trailing slash keeps the joined paths from containing "//".
        if (effectDir.endsWith("/")) {
            effectDir = effectDir.substring(0, effectDir.length() - 1);
        }

        String effectConfigPath = effectDir + "/effectconfig.conf";
        List<String> ret = new ArrayList<>();
        if (fileExists(effectConfigPath)) {
            String data = readFileToString(effectConfigPath);
            try {
                JSONObject root = new JSONObject(data);
                JSONArray effectsList = root.getJSONArray("effectList");
                for (int i = 0; i < effectsList.length(); i++) {
                    String path = effectDir + "/" + effectsList.getString(i);
                    ret.add(path);
                    LogWrapper.logInfo(TAG, "parseEffectConfig: " + path + ", exist=" + fileExists(path));
                }
            } catch (JSONException e) {
                LogWrapper.logError(TAG, "exception:" + e.toString() + " , jsonFile:" + effectConfigPath);
            }
        } else {
            LogWrapper.logError(TAG, "parseEffectConfig: ignore, not exist: " + effectConfigPath);
            File dir = new File(effectDir);
            if (dir.exists()) {
                File[] list = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file != null
                                && file.isFile()
                                && file.getName().endsWith(".ofeffect");
                    }
                });
                for (File file : list) {
                    if (file.exists()) {
                        LogWrapper.logWarn(TAG, "parseEffectConfig: hit compat path: " + file.getAbsolutePath());
                        ret.add(file.getAbsolutePath());
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first entry of listEffectPaths, or null when it is empty. In the .ofeffect scan,
     * which file comes first depends on listFiles order.
     */
    public static String getFirstEffectPath(String effectDir) {
        List<String> paths = listEffectPaths(effectDir);
        if (paths != null && paths.size() > 0) {
            return paths.get(0);
        }

        return null;
    }

    private static int imageCounter = 1;

    /**
     * Creates videoeffect_cache directly under external storage with a single-level mkdir, and
     * returns its path even if creation failed.
     */
    public static String getVideoEffectCacheDir() {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "videoeffect_cache";
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        return file.getPath();
    }

    /**
     * The name joins the thread id and the post-incremented imageCounter, so thread 5 with counter
     * 12 gives "image-512".
     */
    private static String createImageFilePath() {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "videoeffect_image";
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        return path + File.separator + "image-" +
                Thread.currentThread().getId() + (imageCounter++);
    }

    /**
     * Reads texture fbtex back and saves it as matFrom_matTo.jpg in the cache directory. A
     * temporary framebuffer is created with the texture as colour attachment 0. At the end it is
     * unbound and deleted, including when a zero id or a bad size skips the read.
     */
    public static void saveFramebufferToImage(int fbtex, int width, int height, String matFrom, String matTo) {
        String path = getVideoEffectCacheDir();
        String fileName = matFrom + "_" + matTo;

        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        if (framebuffer[0] != 0) {
            if (fbtex >= 0 && width > 0 && height > 0) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fbtex, 0);
                // Four bytes per RGBA pixel: 720x1280 needs 3,686,400 bytes, which matches the
                // ARGB_8888 bitmap filled from this buffer.
                ByteBuffer rgbaBuf = ByteBuffer.allocateDirect(width * height * 4);
                rgbaBuf.order(ByteOrder.LITTLE_ENDIAN);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuf);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (bitmap != null) {
                    bitmap.copyPixelsFromBuffer(rgbaBuf);
                    saveBitmapAsJpeg(bitmap, path, fileName);
                }
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
    }

    /**
     * Compresses and writes at quality 100 on a new thread, so the GL thread is not held up by
     * file I/O. The caller must not recycle or change bitmap afterwards, because the write happens
     * later. If the file cannot be opened, this is logged and the thread ends.
     */
    private static void saveBitmapAsJpeg(final Bitmap bitmap, final String path, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = path + "/" + name + ".jpg";
                new File(path).mkdirs();

                FileOutputStream foutstream = null;
                try {
                    foutstream = new FileOutputStream(fileName);
                } catch (FileNotFoundException e) {
                    Log.e("FileUtil", String.format(Locale.getDefault(), "%s not found: %s", fileName, e.toString()));
                }
                if (foutstream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutstream);
                    try {
                        foutstream.flush();
                        foutstream.close();
                    } catch (IOException e) {
                        Log.e("FileUtil", "save to file failed: IOException happened:" + e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a MixedConfig named effectName. ParamSettingDefVal is read as a string and stays 0
     * when it is missing or not numeric; that value is also set on every MixedParam. Each
     * ParamSettingInfo entry must carry all five fields, otherwise the exception aborts the whole
     * parse. In that case null is returned, the same as for an empty path or unreadable JSON.
     */
    public static EffectInfo.MixedConfig parseMixedConfig(String effectName, String effectConfigPath) {
        if (TextUtils.isEmpty(effectConfigPath)) {
            return null;
        }
        try {
            String data = readFileToString(effectConfigPath);
            LogWrapper.logInfo(TAG, "parseMixedConfig: " + data);
            JSONObject root = new JSONObject(data);
            float def = 0;
            try {
                def = Float.valueOf(root.getString("ParamSettingDefVal"));
            } catch (Exception e) {
            }
            ArrayList<EffectInfo.MixedParam> list = new ArrayList<EffectInfo.MixedParam>();
            if (root.has("ParamSettingInfo")) {
                JSONArray ParamSettingInfo = root.getJSONArray("ParamSettingInfo");
                for (int i = 0; i < ParamSettingInfo.length(); i++) {
                    JSONObject jobj = (JSONObject) ParamSettingInfo.get(i);
                    int FilterIndex = jobj.getInt("FilterIndex");
                    String ParamName = jobj.getString("ParamName");
                    float DefValue = (float) jobj.getDouble("DefValue");
                    float MaxValue = (float) jobj.getDouble("MaxValue");
                    float MinValue = (float) jobj.getDouble("MinValue");
                    EffectInfo.MixedParam mixedParam = new EffectInfo.MixedParam(FilterIndex, ParamName, DefValue, MaxValue, MinValue);
                    mixedParam.setDef(def);
                    list.add(mixedParam);
                }
            }
            EffectInfo.MixedConfig mixedConfig = new EffectInfo.MixedConfig("", effectName, def, list);
            return mixedConfig;
        } catch (Exception e) {
            LogWrapper.logWarn(TAG, "parseMixedConfig: error, target=" + effectConfigPath + "\n"
                    + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Closes closeable when it is non-null; an IOException is logged instead of thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            LogWrapper.logError(TAG, "exception:" + ioe.fillInStackTrace());
        }
    }

    /**
     * The number of entries in effectTypeList decides how effectList is read. One entry gives only
     * "sticker"; two give the lut path from index 0 and the sticker from index 1. Any other count
     * stores both keys with null. A null jsonFile or a JSON error leaves the map empty.
     */
    public static HashMap<String, String> parseStickerConfig(String dirPath, String jsonFile) {
        HashMap<String, String> stickerMap = new HashMap<>();
        if (jsonFile != null) {
            String data = readFileToString(jsonFile);
            String stickEffect = null;
            String stickLutEffect = null;
            try {
                JSONObject root = new JSONObject(data);
                JSONArray effectsList = root.getJSONArray("effectTypeList");
                if (effectsList.length() == 1) {
                    stickEffect = dirPath + "/" + root.getJSONArray("effectList").getString(0);
                } else if (effectsList.length() == 2) {
                    // the first entry is the lut effect, the second one the sticker
                    stickLutEffect = dirPath + "/" + root.getJSONArray("effectList").getString(0);
                    stickEffect = dirPath + "/" + root.getJSONArray("effectList").getString(1);
                }
                stickerMap.put("sticker", stickEffect);
                stickerMap.put("sticker_lut", stickLutEffect);
                LogWrapper.logInfo(TAG, "stickEffect:" + stickEffect + " ,stickLutEffect:" + stickLutEffect);
            } catch (JSONException e) {
                LogWrapper.logError(TAG, "exception:" + e.toString() + " , jsonFile:" + jsonFile);
            }
        }
        return stickerMap;
    }

    /**
     * md5算法
     */
    public static String md5(String input) {
        // Null or empty input yields an empty string.
        if (input == null || input.length() == 0) {
            return "";
        }

        String cacheStr = md5Cache.get(input);
        if (cacheStr != null) {
            return cacheStr;
        }

        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset.
            mdInst.update(input.getBytes());
            byte[] md = mdInst.digest();
            // Signum 1 keeps the 16-byte digest positive. toString(16) drops leading zeros, so the
            // loop pads back to 32 hex digits: a 30-digit result gains "00".
            BigInteger bigInt = new BigInteger(1, md);
            String md5 = bigInt.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (Exception e) {
            // If hashing throws, the input itself is returned instead of a digest.
            return input;
        }
    }

    /**
     * check the file is exist or not
     */
    public static boolean fileExists(String path) {
        // Any exception, such as the NullPointerException that new File(null) throws, is logged
        // and reported as false.
        try {
            File f = new File(path);
            return f.exists();
        } catch (Exception e) {
            LogWrapper.logWarn(TAG, "isFileExist.exception = " + Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * readLine strips line terminators and the lines are joined directly, so the result holds no
     * line breaks. A missing or unreadable file is logged and yields "" or the text read so far.
     * Bytes are decoded with the platform default charset.
     */
    public static String readFileToString(String fileName) {
        String buf = "";
        try (FileInputStream fin = new FileInputStream(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fin))) {
            String lineTxt = null;
            while ((lineTxt = reader.readLine()) != null) {
                buf += lineTxt;
            }
        } catch (Exception e) {
            LogWrapper.logError(TAG, "exception:" + e.toString());
        }
        return buf;
    }

    /**
     * Returns -1 for an empty path, -2 when effectconfig.conf is absent, -3 when the config lists
     * no effects or fails to parse, and 0 otherwise. The config exists by the time listEffectPaths
     * runs, so the .ofeffect fallback never applies here.
     */
    public static int validateEffectDir(String effectDir) {
        if (TextUtils.isEmpty(effectDir)) {
            return -1;
        }
        if (!fileExists(effectDir + "/effectconfig.conf")) {
            return -2;
        }
        List<String> effectPathList = listEffectPaths(effectDir);
        if (effectPathList == null || effectPathList.isEmpty()) {
            return -3;
        }
        return 0;
    }
}
