/*
 * Static file helpers that extract zips from a file or an app asset, write bytes (plainly, at a
 * seek position, or through a temp file plus rename with a .bak fallback), read files fully,
 * delete trees, list directories, hash files with MD5 and check or clean file names. Failures
 * mostly come back as false or null after logging through MLog, but the unzip methods,
 * atomicWrite, writeFile, writeFileBytes and getFileMd5 let IOExceptions out. The write path
 * chains atomicWrite to createFile, writeFile, renameFile and getBackupPath. Both unzip methods
 * rely on isInsideDirectory to keep every written entry under the target directory.
 */
package com.yy.mobile.util;

import android.content.Context;

import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
	private static final String TAG = "FileUtil";

    public static final String BAK_SUFFIX = ".bak";

    public static final byte POS_CURRENT = 0;
    public static final byte POS_START = 1;
    public static final byte POS_END = 2;
    public static final byte POS_OFFSET = 3;

	private static final char SURROGATE_MIN = '\uD800';
	private static final char SURROGATE_MAX = '\uDFFF';
	
	/**
	 * 解压指定的zip文件
	 * 
	 * @param zipFile
	 *            解压文件包路径
	 * @param outputDirectory
	 *            解压缩地址
	 */
	public static File[] unzipFile(File zipFile, String outputDirectory, String logTag) throws IOException {
		// A null or empty target gives nowhere to extract to, so this fails with a bare
		// IOException before any stream is opened.
		if (FP.isEmptyText(outputDirectory)) {
			throw new IOException();
		}
		String fileSeparator = File.separator;
		// Entry paths are built by string concatenation below, so the target must end in a
		// separator to act as a directory prefix.
		if (!outputDirectory.endsWith(fileSeparator)) {
			outputDirectory += fileSeparator;
		}
		final File outPutfile = new File(outputDirectory);
		// mkdir creates only the last level; if it fails, createFile still builds missing parents
		// for each file entry with mkdirs.
		if (!outPutfile.isDirectory() || !outPutfile.exists()) {
			outPutfile.mkdir();
		}
		FileOutputStream outputStream = null;
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipFile.getPath()));
			ZipEntry entry = null;
			final List<File> files = new ArrayList<File>();
			while ((entry = in.getNextEntry()) != null) {
				String fileName = entry.getName();
				// Names with a forward-slash parent step are dropped outright; isInsideDirectory
				// below catches any other name that resolves outside the target.
				if (fileName.contains("../")) {
					continue;
				}
				if (entry.isDirectory()) {
					// Directory entry names end in '/', so "img/" becomes "img" before it is
					// joined to the target.
					fileName = fileName.substring(0, fileName.length() - 1);
					final File dir = new File(outputDirectory + File.separator + fileName);
					// An entry that resolves outside the target is skipped silently rather than
					// failing the whole extraction.
					if (!isInsideDirectory(outPutfile, dir)) {
						continue;
					}
					dir.mkdirs();
				} else {
					final File entryFile = new File(outputDirectory + File.separator + fileName);
					if (!isInsideDirectory(outPutfile, entryFile)) {
						continue;
					}
					// createFile deletes any existing file here and makes missing parent folders,
					// so a file listed before its directory entry still lands correctly.
					FileUtil.createFile(entryFile.getAbsolutePath());
					try {
						outputStream = new FileOutputStream(entryFile);
						byte[] buffer = new byte[1024];
						int len = -1;
						// ZipInputStream.read returns -1 at the end of the current entry rather
						// than the archive, so this copies exactly one entry.
						while ((len = in.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
							outputStream.flush();
						}
						files.add(entryFile);
					} catch (Exception ex) {
						MLog.logExceptionError(TAG, ex);
					} finally {
						if (outputStream != null) {
							outputStream.close();
						}
					}
				}
			}
			// The array holds only the files that were fully written, in archive order;
			// directories are never included.
			File[] result = new File[files.size()];
			files.toArray(result);
			return result;
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}

	}
	
	public static File[] unzipToParent(String fileutf8, String logTag) throws IOException {
		File zipFile = new File(fileutf8);
		// Extracts beside the archive, e.g. /a/b/pack.zip into /a/b; a bare name with no parent
		// makes getParentFile return null, which throws NullPointerException here.
		return unzipFile(zipFile, zipFile.getParentFile().getAbsolutePath(), logTag);
	}
	
	public static File[] unzipPath(String fileutf8, String fileParentMd5, String logTag) throws IOException {
		File zipFile = new File(fileutf8);
		// The second argument is used directly as the output directory path.
		return unzipFile(zipFile, fileParentMd5, logTag);
	}

	public static boolean seekAndWrite(RandomAccessFile file, byte type, int offset, byte[] bytes) {
		if ((file == null)
				|| (bytes == null)
				|| (bytes.length == 0)) {
			return false;
		}
		try {
			// POS_CURRENT and any unknown type skip the seek, so the bytes go at the file's
			// current pointer; offset is read only for POS_OFFSET.
			switch (type) {
			case POS_START:
				file.seek(0);
				break;
			case POS_END:
				file.seek(file.length());
				break;
			case POS_OFFSET:
				file.seek(offset);
				break;
			}
			file.write(bytes);
			return true;
		} catch (Throwable th) {
		}
		// Reached only when seeking or writing threw; the error is swallowed with nothing logged.
		return false;
	}

	public static boolean writeBytes(String filePath, String fileName, byte[] bytes) {
        if (bytes == null) return false;
        return FileUtil.writeBytesRange(filePath, fileName, bytes, 0, bytes.length);
    }

	public static boolean writeBytesRange(String filePath, String fileName, byte[] bytes, int start, int count) {
        try {
            // No prefix and no fsync, so a true result means the data was handed to the OS, not
            // that it reached storage.
            return atomicWrite(filePath, fileName, null, bytes, start, count, false);
        } catch (FileNotFoundException e) {
            MLog.logErrorWithThrowable(TAG, "Empty Catch on writeBytes", e);
        } catch (IOException e) {
        	MLog.logErrorWithThrowable(TAG, "Empty Catch on writeBytes", e);
        }
        return false;
    }

	public static boolean atomicWrite(String filePath,
			String fileName,
			byte[] bytes_1,
			byte[] bytes_2,
			int bytes_2_offset,
			int bytes_2_count,
			boolean sync) throws IOException {
		// A missing directory, missing name or null payload fails with false before anything
		// touches the disk.
		if (StringUtils.isNullOrEmpty(filePath)
				|| StringUtils.isNullOrEmpty(fileName)
				|| (bytes_2 == null)) {
			return false;
		}

		// The temp file sits in the same directory with the current millisecond time prefixed to
		// the name, e.g. "cfg" in /d becomes /d/12345cfg, so the later rename stays within one
		// directory.
		File tempFile = createFile(joinPath(filePath,
                System.currentTimeMillis() + fileName));

		// writeFile returns true or throws, so an I/O error leaves this method as an exception
		// rather than false.
		if (!writeFile(tempFile, bytes_1, bytes_2, bytes_2_offset, bytes_2_count, sync)) {
			return false;
		}

		String destPath = joinPath(filePath, fileName);
		// When the direct rename over the destination fails, the old file is moved to
		// destPath.bak, the rename is retried, and the backup is moved back if the retry also
		// fails.
		if (!renameFile(tempFile, destPath)) {
			String backupName = getBackupPath(destPath);
			// A leftover backup from an earlier attempt is cleared so the rename to the backup
			// name can succeed.
			deletePath(backupName);
			renameFile(new File(destPath), backupName);
			if (!renameFile(tempFile, destPath)) {
				renameFile(new File(backupName), destPath);
				return false;
			}
			// The backup is removed only after the new content is in place under the destination
			// name.
			deletePath(backupName);
		}
    	return true;
    }

	public static boolean writeFile(File tempFile,
			byte[] bytes_1,
			byte[] bytes_2,
			int bytes_2_offset,
			int bytes_2_count,
			boolean sync) throws FileNotFoundException, IOException {
		FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            // The optional prefix is written whole before the chosen slice of bytes_2, so the file
            // holds prefix followed by slice.
            if (bytes_1 != null) {
                out.write(bytes_1);
            }
            out.write(bytes_2, bytes_2_offset, bytes_2_count);
            out.flush();
            // fd.sync blocks until the OS has pushed the written data to the storage device;
            // without it the data may still be only in OS buffers after close.
            if (sync) {
                FileDescriptor fd = out.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        } finally {
            // Close errors are only logged, so true can be returned even when closing failed.
            closeSilently(out);
        }
        return true;
	}

	public static boolean writeFileBytes(File file, byte[] bytes, boolean append, boolean sync) throws IOException {
		if ((bytes == null) || (file == null)) {
			return false;
		}
		// Creation errors are only logged; FileOutputStream below then either creates the file
		// itself or throws.
		if (!file.exists()) {
			try {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				MLog.logErrorWithThrowable(TAG, "Empty Catch on createNewFile", e);
			}
		}
		FileOutputStream out = null;
		try {
			// With append true the bytes go after existing content; with false the file is
			// truncated first.
			out = new FileOutputStream(file, append);
			out.write(bytes, 0, bytes.length);
			out.flush();
			if (sync) {
				FileDescriptor fd = out.getFD();
				if (fd != null) {
					fd.sync();
				}
			}
		} finally {
			closeSilently(out);
		}
		return true;
	}

	public static boolean containsSurrogate(String text) {
        if (StringUtils.isNullOrEmpty(text)) return false;
        for (int i = 0, size = text.length(); i < size; i++) {
            char c = text.charAt(i);
            // Every char in D800-DFFF is half of a UTF-16 surrogate pair, the form used for code
            // points above U+FFFF such as most emoji; lone halves count too.
            if (SURROGATE_MIN <= c && c <= SURROGATE_MAX) {
                return true;
            }
        }
        return false;
    }

	public static File createFile(String path) {
		// Passing false makes recreateFile delete an existing file first, so the result is a new
		// empty file, or a missing one if creation failed.
		return recreateFile(path, false);
	}

	public static File recreateFile(String path, boolean overwrite) {
		File file = new File(path);
		// With overwrite false an existing file is deleted so it is recreated empty; with true an
		// existing file is left untouched with its contents.
		if (!overwrite) {
			if (file.exists()) {
				file.delete();
			}
		}
		// If the delete above failed, for example on a non-empty directory, exists stays true and
		// the path is returned as it is.
		if (!file.exists()) {
			try {
				File parentDir = file.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				MLog.logErrorWithThrowable(TAG, "Empty Catch on createNewFile", e);
			}
		}
		return file;
	}

    public static boolean deleteRecursive(File file) {
        if ((file != null) && file.exists()) {
            // Children are deleted depth-first so each directory is empty when its own delete
            // runs; the first child that fails aborts with false and leaves later siblings in
            // place.
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children != null) {
                    for (String child : children) {
                        if (!FileUtil.deleteRecursive(new File(file, child))) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        } else {
            // A null or missing path also gives false, so callers cannot tell "already gone" from
            // a failed delete.
            return false;
        }
    }

    public static boolean deletePath(String path) {
        if (FP.isEmptyText(path)) {
            return false;
        }
        return FileUtil.deleteRecursive(new File(path));
    }

    public static boolean deleteChildFile(String dir, String fileName) {
        if (StringUtils.isNullOrEmpty(dir) || StringUtils.isNullOrEmpty(fileName)) {
            return false;
        }
        File parent = new File(dir);
        File file = new File(parent, fileName);
        // True is returned when there is nothing to delete, and also when the name is a directory,
        // which is left alone.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return true;
    }

	/**
	 * Nine path separator and reserved characters, stripped by sanitizeFileName and rejected by
	 * isValidFileName.
	 */
	private static final String[] ILLEGAL_NAME_CHARS = new String[] {
    	"/",
    	"\\",
    	"?",
    	"*",
    	":",
    	"<",
    	">",
    	"|",
    	"\""
    };
	
	public static String sanitizeFileName(String name) {
        if (name == null) {
        	return null;
        }
        String text = name.toString();
        for (String item : ILLEGAL_NAME_CHARS) {
            // Each character is removed rather than replaced, e.g. "a:b?.txt" becomes "ab.txt".
            text = text.replace(item, "");
        }
        // Checking first avoids building a second string in the usual case with no surrogates.
        if (FileUtil.containsSurrogate(text)) {
            text = removeSurrogates(text);
        }
        return text;
    }

    public static String getBackupPath(String path) {
        // Appends the suffix to the full path, e.g. "/d/cfg" becomes "/d/cfg.bak".
        return path + BAK_SUFFIX;
    }

    private static String joinPath(String dir, String name) {
        // File inserts a separator only where needed, so dir may or may not end with one.
        return new File(dir, name).getPath();
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".", ".." and symlinks, so the prefix test compares real
        // locations.
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /out2 from matching base /out, and also
        // rejects a path equal to the target directory itself.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
	
	public static String getFileMd5(String fillPath) throws Exception {
        if (StringUtils.isNullOrEmpty(fillPath)) {
            throw new IOException("fillPath empty!");
        }
        // The file is streamed in 4 KB chunks, so memory use does not grow with file size;
        // MessageDigest.getInstance can throw NoSuchAlgorithmException, covered by the broad
        // throws clause.
        final int BUF_SIZE = 0x1000; // 4096 = 4k
        final byte[] buffer = new byte[BUF_SIZE];
        InputStream is = null;
        String md5 = null;
        try	{
        	is = new FileInputStream(fillPath);
        	final MessageDigest digest = MessageDigest.getInstance("MD5");
        	int read = 0;
            while ((read = is.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
            // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
            md5 = toHexString(digest.digest());
        } catch (IOException e) {
        	throw e;
        } finally {
        	try	{
        		if (is != null) {
        			is.close();
        		}
        	}catch (IOException e) {
        		MLog.logErrorWithThrowable(TAG, "Empty Catch on getFileMd5", e);
        	}
        }
        return md5;
    }

	public static boolean isExistingDir(File file) {
		return (file != null)
				&& file.exists()
				&& file.isDirectory();
	}

	public static boolean hasChildFile(File dir, String name) {
        try {
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    for (File child : files) {
                        // Only direct children are checked, by exact case-sensitive name; a null
                        // name never matches.
                        if (child.getName().equals(name)) {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable th) {
        	// Errors such as a denied listing are logged and reported as false.
        	MLog.logErrorWithThrowable(TAG, "[hasDirectChildSuffixFile] throwable=", th);
        }
        return false;
    }
	
	
    public static boolean hasChildFileByPath(String dirPath, String fileName) {
        try {
            // A null dirPath makes the File constructor throw NullPointerException, which the
            // catch turns into false.
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    for (File child : files) {
                        if (child.getName().equals(fileName)) {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable th) {
        	MLog.logErrorWithThrowable(TAG, "[hasDirectChildSuffixFile] throwable=", th);
        }
        return false;
    }
    
    public static boolean fileExists(String path)   {
		try {
			if (path == null || path.length() <= 0) {
				return false;
			}
			return new File(path).exists();
		} catch (Exception ex)   {
			return false;
		}
	}

	public static boolean isValidFileName(String fileName) {
    	if (fileName == null) {
    		return false;
    	}
    	// Checks run on the trimmed name, so " a " passes while an all-blank name fails.
    	fileName = fileName.trim();
    	if (fileName.length() == 0) {
    		return false;
    	}
    	for (String item : ILLEGAL_NAME_CHARS) {
    		if (fileName.contains(item)) {
    			return false;
    		}
    	}
    	return !containsSurrogate(fileName);
    }

	public static List<String> listFileNames(File rootDir) {
        if (rootDir == null) {
        	return null;
        }
        // Null means no usable directory; an empty list means an existing directory with no
        // entries; names come in listFiles order, which is not sorted.
        if (!FileUtil.isExistingDir(rootDir)) {
        	return null;
        }
        List<String> names = new ArrayList<String>();
        File[] files = rootDir.listFiles();
        if (files == null || files.length == 0) {
            return names;
        }
        for (File file : files) {
            String filename = file.getName();
            names.add(filename);
        }
        return names;
    }

	public static List<String> listFileNamesByPath(String rootPath) {
		if (FP.isEmptyText(rootPath)) {
			return null;
		}
		return listFileNames(new File(rootPath));
	}

	public static byte[] readBytes(File file) {
        byte[] bytes = null;
        FileInputStream in = null;
        try {
            // A null file throws here and is caught, so null comes back for a null, missing or
            // unreadable file.
            if (file.exists()) {
                in = new FileInputStream(file);
                bytes = FileUtil.readFully(in);
            }
        } catch (Exception e) {
        	MLog.logErrorWithThrowable(TAG, "Empty Catch on readBytes", e);
        } finally {
        	// This method closes the stream it opened, since readFully leaves its source open.
        	closeSilently(in);
        }
        return bytes;
    }

    public static byte[] readBytesFromPath(String path) {
        if (StringUtils.isNullOrEmpty(path)) return null;
        return FileUtil.readBytes(new File(path));
    }

    public static byte[] readFully(InputStream source) {
        if (source == null) return null;
        // Reads in 32 KB chunks into a growing buffer until read returns 0 or less; any error
        // returns null and drops the partial data, and the caller still owns and must close
        // source.
        byte[] readBuf = new byte[32 * 1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2 * 1024);
        int length = 0;
        try {
            while ((length = source.read(readBuf, 0, readBuf.length)) > 0) {
                baos.write(readBuf, 0, length);
            }
            return baos.toByteArray();
        } catch (Exception e) {
        	MLog.logErrorWithThrowable(TAG, "Empty Catch on readFullBytes", e);
        } finally {
            // Closing a ByteArrayOutputStream does nothing; the array is already copied by
            // toByteArray.
            FileUtil.closeSilently(baos);
        }
        return null;
    }
    
    public static void clearDirectory(String path) {
    	File file = new File(path);
    	// Contents are removed bottom-up while the directory itself is kept; delete failures are
    	// ignored, and a missing path or plain file does nothing.
    	if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		if (files != null && files.length > 0) {
    			for (File child : files) {
					if(child.isDirectory()) clearDirectory(child.getAbsolutePath());
                    child.delete();
				}
    		}
    	}
    }

    public static String removeSurrogates(String text) {
        if (StringUtils.isNullOrEmpty(text)) return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0, size = text.length(); i < size; i++) {
            char c = text.charAt(i);
            // Both halves of a pair are dropped, e.g. 'a', a high surrogate, a low surrogate, 'b'
            // gives "ab".
            if (c < SURROGATE_MIN || c > SURROGATE_MAX) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

	public static boolean renameFile(File file, String destPath) {
        // renameTo reports failure as false rather than throwing and does not create missing
        // parent directories.
        return file.renameTo(new File(destPath));
    }

	public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            	// Close failures are logged and swallowed so cleanup in finally blocks never
            	// throws.
            	MLog.logErrorWithThrowable(TAG, "Empty Catch on safeClose", e);
            }
        }
    }
	
	 private static final char[] HEX_DIGITS = {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	 };

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before the unsigned shift avoids sign extension: byte 0xAF (-81) gives 0xA0
            // >>> 4 = 10, so 'a', then 0xAF & 0x0f = 15 gives 'f', producing "af".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
	
	
	/**
	 * Same extraction loop as unzipFile but reading a zip packaged in the app's assets; it has no
	 * "../" name pre-filter and relies on isInsideDirectory alone to keep entries inside the
	 * target.
	 */
	public static File[] unzipAsset(Context context, String assetFileName, String outputDirectory) throws IOException {
		InputStream is = null;
		if (FP.isEmptyText(outputDirectory)) {
			throw new IOException();
		}
		String fileSeparator = File.separator;
		if (!outputDirectory.endsWith(fileSeparator)) {
			outputDirectory += fileSeparator;
		}
		final File outPutfile = new File(outputDirectory);
		if (!outPutfile.isDirectory() || !outPutfile.exists()) {
			outPutfile.mkdir();
		}
		FileOutputStream outputStream = null;
		ZipInputStream in = null;
		try {
			is = context.getAssets().open(assetFileName);
			in = new ZipInputStream(is);
			ZipEntry entry = null;
			final List<File> files = new ArrayList<File>();
			while ((entry = in.getNextEntry()) != null) {
				String fileName = entry.getName();
				if (entry.isDirectory()) {
					fileName = fileName.substring(0, fileName.length() - 1);
					final File dir = new File(outputDirectory + File.separator + fileName);
					if (!isInsideDirectory(outPutfile, dir)) {
						continue;
					}
					dir.mkdirs();
				} else {
					final File entryFile = new File(outputDirectory + File.separator + fileName);
					if (!isInsideDirectory(outPutfile, entryFile)) {
						continue;
					}
					FileUtil.createFile(entryFile.getAbsolutePath());
					try {
						outputStream = new FileOutputStream(entryFile);
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = in.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
							outputStream.flush();
						}
						files.add(entryFile);
					} catch (Exception ex) {
						MLog.logExceptionError(TAG, ex);
					} finally {
						if (outputStream != null) {
							outputStream.close();
						}
					}
				}
			}
			File[] result = new File[files.size()];
			files.toArray(result);
			return result;
		} catch (IOException e) {
			throw e;
		} finally {
			// The asset stream is closed separately as well, which covers the case where the
			// ZipInputStream was never created.
			if (in != null) {
				in.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}
	
}
