/*
 * Copies an image picked by content URI into a file named upload_img_ plus the current
 * milliseconds under the given directory, returning its absolute path or null on failure.
 * saveCompressedImageToCache opens the stream, and getImageSize reads the provider's size column,
 * using the stream's available bytes only when the column is missing. Images over the threshold
 * are decoded at reduced scale by decodeSampledBitmapFromStream and re-encoded as JPEG. Smaller
 * images are copied byte for byte. Failures are logged rather than thrown.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.athena.klog.api.KLog;

public class ImageUtils {
    public static String TAG = "feedback_ImageUtils";
    /**
     * The threshold is 3 * 1024 * 1024 = 3,145,728 bytes. Only larger images are re-encoded, and
     * an image of exactly this size is copied unchanged.
     */
    private static final long TARGET_SIZE = 3 * 1024 * 1024; // 3MB


    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    //按 1/4 采样解码图片
    private static Bitmap decodeSampledBitmapFromStream(InputStream fis) {
        Bitmap photoBmp=null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size of 4 keeps every fourth pixel in each direction, so a 4000x3000 photo
        // decodes to 1000x750, one sixteenth of the pixels.
        options.inSampleSize = 4;
        try {
            // Catching Throwable also covers OutOfMemoryError on huge images, which then yields
            // null.
            photoBmp = BitmapFactory.decodeStream(fis, null, options);
        } catch (Throwable throwable) {
            KLog.e(TAG,"decodeSampledBitmapFromStream fail", throwable);
        }
        return photoBmp;
    }

    // A pipe or remote backed stream reports no bytes available, so the provider's size is asked first.
    private static long getImageSize(Context context, Uri uri, InputStream inputStream) throws IOException {
        // try-with-resources accepts a null cursor, which a provider may return, and closes any
        // real cursor before the fallback is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // The size column may exist but be null when the provider does not know the length.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return inputStream.available();
    }

    public static String saveCompressedImageToCache(Context context, String tempDir, Uri uri) {
        InputStream inputStream = null;
        try {
            // A missing file or a denied permission lands here, and the resulting null stream is
            // rejected below.
            inputStream = context.getContentResolver().openInputStream(uri);
        }
        catch (Throwable throwable) {
            KLog.d(TAG, "getContentResolver openInputStream fail " + throwable.getMessage());
        }

        try {
            if (inputStream == null) {
                KLog.d(TAG, "Failed to open input stream from URI");
                return null;
            }
            // Neither the query nor available() reads from the stream, so decoding or copying
            // below still starts at the first byte.
            long imageSize = getImageSize(context, uri, inputStream);
            if (imageSize > TARGET_SIZE) {
                //压缩图片
                Bitmap photoBmp = decodeSampledBitmapFromStream(inputStream);
                if (photoBmp == null) {
                    KLog.d(TAG, "Failed to decode bitmap from stream");
                    return null;
                }
                File originalFile = new File(tempDir, "upload_img_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(originalFile);
                try {
                    photoBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                KLog.e(TAG, "compress photo success:" + uri);
                return originalFile.getAbsolutePath();
            } else {
                //复制图片到临时目录
                File copiedFile = new File(tempDir, "upload_img_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(copiedFile);
                // This flag stays false if a read or write throws, so the partial copy is deleted
                // before the IOException reaches the outer catch.
                boolean copied = false;
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    copied = true;
                } finally {
                    outputStream.close();
                    if (!copied) {
                        copiedFile.delete();
                    }
                }
                KLog.e(TAG, "add photo success:" + uri);
                return copiedFile.getAbsolutePath();

            }
        } catch (IOException e) {
            // This also catches a FileNotFoundException from FileOutputStream, for example when
            // tempDir does not exist.
            KLog.e(TAG,"Error processing image", e);
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the provider stream is
            // always closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
