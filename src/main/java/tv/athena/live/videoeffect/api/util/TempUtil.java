/*
 * Writes image data as PNG files under an ATempUtil directory on external storage. Gray byte
 * frames become opaque ARGB bitmaps through createGrayBitmap, and saveSampledFrame uses the shared
 * frameCounter to save one frame in every 60 through saveBitmapToPng. saveTextureToImage reads a
 * GL texture back through a temporary framebuffer and passes the RGBA bytes to saveBufferAsPng.
 */
package tv.athena.live.videoeffect.api.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 用来写一些临时的工具类方法
 */
public class TempUtil {
    final static String TAG = "ATempUtil";

    /**
     * Expects at least width*height bytes, one luminance byte per pixel in row order; null data or
     * a non-positive size returns null. An exception, such as from a too-short array, is logged,
     * and the still-blank bitmap is returned.
     */
    public static Bitmap createGrayBitmap(byte[] grayDir, int width, int height) {
        if (grayDir == null || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int total = width * height;
        byte grayTmpe = 0;
        try {
            int[] pixels = new int[total];
            for (int i = 0; i < total; i++) {
                grayTmpe = grayDir[i];
                // Masking turns the signed byte into 0..255, and multiplying by 0x010101 copies it
                // into red, green and blue under full alpha: 0x80 becomes 0xFF808080.
                pixels[i] = 0xFF000000 + (grayTmpe & 0xFF) * 0x00010101;
            }
            bmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            LogWrapper.logError(TAG, "createBitmap error " + Log.getStackTraceString(e));
        }
        return bmap;
    }

    /**
     * Counts calls to saveSampledFrame and resets to 0 each time a frame is saved.
     */
    static int frameCounter = 0;

    private static void saveBitmapToPng(Bitmap bmap) {
        File fatherFile = new File(Environment.getExternalStorageDirectory() + "/ATempUtil/");
        if (!fatherFile.exists()) {
            fatherFile.mkdirs();
        }
        LogWrapper.logInfo(TAG, " saveBitmap=" + bmap);
        // The file is named by the calling thread's CPU time in milliseconds, not by wall-clock
        // time.
        long time = SystemClock.currentThreadTimeMillis();
        File pictureFile = new File(fatherFile.getAbsolutePath(), time + ".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(pictureFile);
            bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogWrapper.logError(TAG, "" + Log.getStackTraceString(e));
        }
    }

    /**
     * Writes the bytes as they are, so they must already be PNG-encoded for the .png file to be
     * valid.
     */
    private static void saveBytesToPng(byte[] bytes) {
        File fatherFile = new File(Environment.getExternalStorageDirectory() + "/ATempUtil/");
        if (!fatherFile.exists()) {
            fatherFile.mkdirs();
        }
        long time = SystemClock.currentThreadTimeMillis();
        File pictureFile = new File(fatherFile.getAbsolutePath(), time + ".png");
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            LogWrapper.logError(TAG, "" + Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The counter runs from 1 up to 60. Only the call that reaches 60 resets it and converts and
     * writes its frame.
     */
    public static void saveSampledFrame(byte[] bits, int width, int height) {
        frameCounter = frameCounter + 1;
        if (frameCounter == 60) {
            frameCounter = 0;
            Bitmap bmp = TempUtil.createGrayBitmap(bits, width, height);
            saveBitmapToPng(bmp);
        }
    }

    /**
     * buffer must hold width*height*4 RGBA bytes from its current position for
     * copyPixelsFromBuffer. The bitmap is recycled after compression, and the quality value 90 has
     * no effect on PNG output.
     */
    public static void saveBufferAsPng(Buffer buffer, String path, int width, int height) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs a current GLES 3.0 context because of glDrawBuffers. The texture is attached as colour
     * 0 of a temporary framebuffer, which is checked for completeness before width*height RGBA
     * pixels are read and saved as a new PNG.
     */
    public static void saveTextureToImage(int texture, int width, int height) {
        File fatherFile = new File(Environment.getExternalStorageDirectory() + "/ATempUtil/");
        if (!fatherFile.exists()) {
            fatherFile.mkdirs();
        }
        long time = SystemClock.currentThreadTimeMillis();
        String testPngPath = new File(fatherFile.getAbsolutePath(), time + ".png").getAbsolutePath();
        LogWrapper.logInfo(TAG, "saveTextureToImage: " + testPngPath);
        int[] framebufferIds = new int[1];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        int[] attachment = new int[]{GLES20.GL_COLOR_ATTACHMENT0};
        GLES30.glDrawBuffers(1, attachment, 0);
        int e = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer writes nothing; it is deleted and the default framebuffer is
        // rebound before returning.
        if (e != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "framebuffer not complete");
            GLES20.glDeleteFramebuffers(1, IntBuffer.wrap(framebufferIds));
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return;
        }
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        saveBufferAsPng(buf, testPngPath, width, height);
        // 解绑frame buffer
        GLES20.glDeleteFramebuffers(1, IntBuffer.wrap(framebufferIds));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
