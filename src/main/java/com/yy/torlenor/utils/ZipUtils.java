/*
 * Unpacks zip archives into directories under the app's files dir and reads version text, either
 * from a bundled asset or from a file inside an unpacked tree. decompressFile walks the entries in
 * order with a ZipInputStream and copies each file's bytes through a ZipFile opened on the same
 * archive, creating parent directories as needed. Both read helpers return the whole file as a
 * String, or null on failure.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import tv.athena.klog.api.KLog;

public class ZipUtils {
    private static String TAG = "ZipUtils";

    /**
     * 解压时跳过 __MACOSX 目录
     */
    private static final String MAC_IGNORE = "__MACOSX/";
    /**
     * These paths are built when the class is first loaded, so Global.getContext() is called at
     * that moment. Each path ends in a separator because entry names are appended to it directly.
     */
    public static final String DEFAULT_SOURCE_TARGET = Global.getContext().getFilesDir().getAbsolutePath() + File.separator + "artifacts" + File.separator;
    public static final String DEFAULT_SOURCE_SOURCE = Global.getContext().getFilesDir().getAbsolutePath() + File.separator +  "zip" + File.separator;

    public static final String DEFAULT_SOURCE_TEMP_TARGET = Global.getContext().getFilesDir().getAbsolutePath() + File.separator +  "tempArtifacts" + File.separator;
    public static final String DEFAULT_SOURCE_TEMP_SOURCE = Global.getContext().getFilesDir().getAbsolutePath() + File.separator +  "tempZip" + File.separator;

    /**
     * Returns true after every entry is processed, and false if the source is missing or any step
     * throws. A failure partway leaves the files already written in place.
     */
    public static boolean decompressFile(String targetRoot,String assetsFilePath) {
        if(TextUtils.isEmpty(targetRoot)){
            // An empty target falls back to DEFAULT_SOURCE_TARGET. A caller-supplied root must end
            // with a separator, since targetRoot + fileName is plain concatenation, e.g.
            // "/data/x/" + "a/b.js".
            targetRoot = DEFAULT_SOURCE_TARGET;
        }
        try {
            File targetFile = new File(targetRoot);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            File decomPressFile = new File(assetsFilePath);
            if (!decomPressFile.exists()) {
                Log.e(TAG, "source file not exists");
                return false;
            }
            // The stream supplies the entry order and names, and the ZipFile supplies each entry's
            // content.
            try (ZipFile zipFile = new ZipFile(decomPressFile);
                 ZipInputStream zis = new ZipInputStream(new FileInputStream(decomPressFile))) {
            ZipEntry zip = null;
            while ((zip = zis.getNextEntry()) != null) {
                String fileName = zip.getName();
                // Matches __MACOSX/ anywhere in the name, so every entry of that folder is
                // skipped.
                if(fileName != null && fileName.contains(MAC_IGNORE)){
                    continue;
                }
                // 跳过试图写到目标目录之外的条目
                if (fileName != null && (fileName.contains("../") || fileName.contains("..\\"))) {
                    continue;
                }
                // An existing file at this path is overwritten.
                File temp = new File(targetRoot + fileName);
                if (zip.isDirectory()) {
                    File newFile = new File(targetRoot + fileName);
                    newFile.mkdirs();
                } else {
                    if(temp.getParentFile() != null && !temp.getParentFile().exists()){
                        temp.getParentFile().mkdirs();
                    }

                    int temp_len;
                    byte[] buf = new byte[1024];
                    try (OutputStream os = new FileOutputStream(temp);
                         InputStream is = zipFile.getInputStream(zip)) {
                        while ((temp_len = is.read(buf)) != -1) {
                            os.write(buf, 0, temp_len);
                        }
                        os.close();
                        is.close();
                    }
                }
            }
            zis.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the bundled asset artifacts/output/offline/tag.json into a buffer sized from
     * available() and decodes it with the platform default charset. Returns null on IOException
     * and rethrows a failure to close as RuntimeException.
     */
    public static String readH5InnerVersionInfo(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("artifacts/output/offline/tag.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            return  new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * filePath must end with a separator: DEFAULT_SOURCE_TARGET with the name tag.json gives
     * .../artifacts/output/offline/tag.json. A missing file returns null after a debug log.
     */
    public static String readZipVersionInfo(String filePath, String zipVersionFileName) {
        String targetPath = filePath+"output/offline";
        File targetFile = new File(targetPath+File.separator+zipVersionFileName);
        if (!targetFile.exists()) {
            KLog.debug(TAG, "readZipVersionInfo targetFile no exists");
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(targetFile)) {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            return  new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



}
