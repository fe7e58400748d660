/*
 * Checks sizes and buffer kinds for an RGBA-to-NV21 conversion done in the native yuv library.
 * Callers size buffers with nv21BufferSize and rgbaBufferSize, check them with validateRgbaBuffer
 * and validateNv21Data, then call convertRGBAToNV21. Nothing here calls the validators before the
 * native method, so that step is the caller's job.
 */
package com.valvilin.wrapper;

import com.duowan.appupdatelib.utils.CommonUtils2;

import java.nio.ByteBuffer;

/**
 * 纹理格式转换器，将RGBA数据转换为NV21格式
 *
 */
public final class TextureConverter {

  static {
    // Runs once at class initialization, so the native method is linked before its first call; a
    // missing library throws UnsatisfiedLinkError at that point.
    System.loadLibrary("yuv");
  }

  private TextureConverter() {
    // Private constructor
  }

  /**
   * 将RGBA数据转换为NV21格式
   * @param rgbaBuffer 输入RGBA ByteBuffer (直接缓冲区)
   * @param width 图像宽度
   * @param height 图像高度
   * @param nv21Data 输出NV21数据数组
   * @return 转换结果
   */
  public static native int convertRGBAToNV21(ByteBuffer rgbaBuffer, int width, int height, byte[] nv21Data);

  /**
   * 计算NV21缓冲区大小
   */
  public static int nv21BufferSize(int width, int height) {
    return CommonUtils2.multiplyAndDivide(width, height, 3, 2);
  }

  /**
   * 计算RGBA缓冲区大小
   */
  public static int rgbaBufferSize(int width, int height) {
    // Four bytes per pixel, for example 1920x1080 needs 8,294,400 bytes.
    return width * height * 4; // RGBA: 4 bytes per pixel
  }

  /**
   * 验证输入参数
   */
  public static boolean validateBuffer(ByteBuffer buffer, int expectedSize, String name) {
    // Checks run in order null, direct, capacity, and the first failure logs and returns false.
    // Capacity is compared, not position or limit, so the buffer's current position does not
    // affect the result.
    if (buffer == null) {
      android.util.Log.e("TextureConverter", name + " is null");
      return false;
    }

    if (!buffer.isDirect()) {
      android.util.Log.e("TextureConverter", name + " must be a direct ByteBuffer");
      return false;
    }

    if (buffer.capacity() < expectedSize) {
      android.util.Log.e("TextureConverter", name + " capacity (" + buffer.capacity() + ") is less than required (" + expectedSize + ")");
      return false;
    }

    return true;
  }

  /**
   * 验证NV21数据数组
   */
  public static boolean validateNv21Data(byte[] nv21Data, int width, int height) {
    if (nv21Data == null) {
      android.util.Log.e("TextureConverter", "nv21Data is null");
      return false;
    }

    int expectedSize = nv21BufferSize(width, height);
    if (nv21Data.length < expectedSize) {
      android.util.Log.e("TextureConverter", "nv21Data array too small: " + nv21Data.length + " < " + expectedSize);
      return false;
    }

    return true;
  }

  /**
   * 验证RGBA缓冲区和尺寸
   */
  public static boolean validateRgbaBuffer(ByteBuffer rgbaBuffer, int width, int height) {
    // Dimensions are checked first so that rgbaBufferSize never sees a zero or negative size; for
    // example, 2x2 requires a capacity of 16.
    if (width <= 0 || height <= 0) {
      android.util.Log.e("TextureConverter", "Invalid dimensions: " + width + "x" + height);
      return false;
    }

    return validateBuffer(rgbaBuffer, rgbaBufferSize(width, height), "rgbaBuffer");
  }
}
