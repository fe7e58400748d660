/*
 * Static helpers for files and directories on local storage: copying, creating directories with an
 * optional .nomedia marker, parsing path strings, looking up MIME types by extension, checking
 * existence and deleting. Several methods catch their failures and log them through MLog or return
 * null or false, while copyFile throws its IOExceptions on to the caller. The static initializer
 * fills the MIME table once, with lower-case extensions that include the leading dot, which is the
 * form getFileExtension returns.
 */
package com.yy.mobile.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件或目录基本操作工具类.
 */
public class BasicFileUtils {

    private static final String TAG = "BasicFileUtils";
    public static final String ZIP_SUFFIX = ".zip";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String AUD_SUFFIX = ".aud";
    private static final int MAX_BUFFER_SIZE = 1024 * 1024;
    private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;
    private static Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put(ZIP_SUFFIX, "application/zip");
        MIME_TYPES.put(".bmp", "image/bmp");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".jpe", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(JPG_SUFFIX, "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".speex", "audio/speex");
        MIME_TYPES.put(".spx", "audio/speex");
        MIME_TYPES.put(AUD_SUFFIX, "audio/speex");
    }

    /**
     * The target is deleted and recreated before the source is opened, so a missing source leaves
     * an empty target. Exceptions while opening or copying are printed and thrown on to the caller,
     * as are those of createNewFile and close.
     */
    public static void copyFile(File srcFile, File targetFile) throws IOException {
        if (targetFile.exists()) {
            targetFile.delete();
        }
        targetFile.createNewFile();

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(srcFile);
            // available() sizes the buffer. A result of 0, as for an empty file, gives 4 KiB, a 5
            // MiB file gives 1 MiB, and a 10 KiB file gives 10 KiB. The loop reads until -1 in
            // every case, so the size only changes how many reads are made.
            int bufferSize = input.available();
            if (bufferSize == 0) {
                bufferSize = DEFAULT_BUFFER_SIZE;
            } else if (bufferSize >= MAX_BUFFER_SIZE) {
                bufferSize = MAX_BUFFER_SIZE;
            }
            output = new FileOutputStream(targetFile);
            byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                int count = input.read(bytes);
                if (count == -1) {
                    break;
                }
                output.write(bytes, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * 复制文件，不抛出异常
     * @param srcFilePath 源文件路径
     * @param targetFilePath 目标文件路径
     */
    @SuppressWarnings("squid:S1845")
    public static boolean copyFileSilently(String srcFilePath, String targetFilePath) {
        try {
            // Any exception is logged and reported as false. This includes the IOException from
            // createNewFile when the target's parent directory does not exist.
            copyFile(new File(srcFilePath), new File(targetFilePath));
            return true;
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "Empty Catch on copyFile", e);
            return false;
        }
    }

	/**
	 * 创建文件夹
	 * @param dir 文件夹路径
	 * @param noMedia 是否需要创建 nomedia 文件标识
	 */
	@SuppressWarnings("squid:S1845")
	public static void createDir(String dir, boolean noMedia) {
		// makeDirs also creates missing parent directories. The empty .nomedia file keeps
		// Android's media scanner out of the folder, and a failure to create it is only logged.
		makeDirs(dir);
		if (noMedia) {
			try {
				new File(dir + "/.nomedia").createNewFile();
			} catch (Throwable e) {
				MLog.logErrorWithThrowable(TAG, "Empty Catch on createDir", e);
			}
		}
	}

	/**
	 * 创建文件夹内部的文件
	 * @param dir 文件夹路径
	 * @param fileName 文件名
	 * @return 文件，创建失败时为null
	 */
	public static File createFileInDir(String dir, String fileName) {
		// Every call creates the directory with a .nomedia marker. An existing file is returned as
		// it is. Otherwise the method returns null when createNewFile returns false or throws.
		createDir(dir, true);
		String path = dir + File.separator + fileName;
		File file = new File(path);

		try {
			if (!file.exists()) {
				boolean newFile = file.createNewFile();
				if (!newFile) {
					return null;
				}
			}
		} catch (IOException e) {
			return null;
		}

		return file;
	}

    /**
     * The result of mkdirs is not checked, so a failure shows up only when a later file operation
     * in that directory fails.
     */
    public static void makeDirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getParentPath(String path) {
        if (FP.isEmptyText(path)) {
            return null;
        }
        // Cuts at the last File.separatorChar. "/a/b/c.jpg" gives "/a/b", "/c.jpg" gives the empty
        // string, and a name with no separator gives null.
        int index = path.lastIndexOf(File.separatorChar);
        if (index == -1)
            return null;
        return path.substring(0, index);
    }

    /**
     * Name of the folder that holds the file: "/a/b/c.jpg" gives "b"; null without a parent.
     */
    public static String getDirName(String path) {
        String parent = getParentPath(path);
        return parent == null ? null : new File(parent).getName();
    }

    /**
     * 获取文件扩展名（小写，含点）
     *
     * @return 没有扩展名时为空串
     */
    public static String getFileExtension(String filePath) {
        // Searches the last path segment and then lower-cases the result: "/sd/Pic.JPG" gives ".jpg".
        int indexOfDot = filePath.lastIndexOf(".");
        // A dot that comes before the last separator belongs to a directory name, so "/a.b/c"
        // gives the empty string.
        if (indexOfDot == -1 || indexOfDot < filePath.lastIndexOf(File.separatorChar))
            return "";
        return filePath.toLowerCase().substring(indexOfDot);
    }

    public static String getMimeType(String filePath) {
        String mime = MIME_TYPES.get(getFileExtension(filePath));
        return (mime != null ? mime : "*/*");
    }

    public static String getFileName(String path) {
        if (path != null) {
            // Splits on '/' only, unlike getParentPath, which uses File.separatorChar. "/a/b.txt"
            // gives "b.txt", a path ending in '/' gives the empty string, and a path with no '/'
            // gives null.
            int indexOfSlash = path.lastIndexOf("/") + 1;
            if (indexOfSlash > 0) {
                return path.substring(indexOfSlash);
            }
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isFileExistedOnApi16(String filePath, String hashMd5) {
        return isFileExisted(filePath);
    }

    public static boolean isFileExisted(String file) {
        if (FP.isEmptyText(file)) {
            MLog.logInfo(TAG, "isFileExisted file empty");
            return false;
        }

        try {
            File f = new File(file);
            MLog.logInfo(TAG, "file.exists():" + f.exists());
            // A zero-length file counts as missing. Exceptions, such as a SecurityException, give
            // false.
            if (f.exists() && f.length() > 0)
                return true;
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "isFileExisted", e);
        }
        return false;
    }

    /**
     * 判断文件是否存在且非空，不校验MD5
     *
     * @param file         文件名
     * @param fileMd5Hint  服务器给出的文件对应的MD5
     */
    public static boolean isFileExistedWithHint(String file, String fileMd5Hint) {
        return isFileExisted(file);
    }

	/**
     * 判断文件是否存在且非空，不校验MD5
     *
     * @param file    文件名
     * @param md5Path md5文件路径（文件中保存了正确的MD5）
     */
    public static boolean isFileExistedWithTag(String file, String md5Path) {
        return isFileExisted(file);
    }

    public static void deleteFileOrDir(final String pathName) {
        File path = new File(pathName);
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (File subfile : files) {
                    subfile.delete();
                }
            }
        }
        path.delete();
    }

	/**
	 * 删除文件
	 * @param file 文件路径
	 */
	@SuppressWarnings("squid:S1845")
	public static void removeFile(String file) {
		if (FP.isEmptyText(file)) {
			return;
		}

		try {
			new File(file).delete();
		} catch (Exception e) {
			MLog.logErrorWithThrowable(TAG, "Empty Catch on removeFile", e);
		}
	}

    public static void renameFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    public static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteRecursive(f);
                    }
                }
            } else {
                file.delete();
            }
        }
    }

    public static void deleteRecursivePath(String path) {
        deleteRecursive(new File(path));
    }

}
