package com.valvilin.wrapper;

import com.duowan.appupdatelib.utils.CommonUtils2;

/**
 * YUV图像格式转换工具类
 * <p>提供YUV格式之间的转换功能，支持ABGR到I420到NV21的转换。
 * 该类封装了底层的native方法，并提供了参数验证和中间缓冲区分配等功能。
 * <p>主要功能：
 * <ul>
 *   <li>ABGR到I420格式转换</li>
 *   <li>I420到NV21格式转换</li>
 *   <li>ABGR到NV21转换</li>
 *   <li>参数验证和错误处理</li>
 * </ul>
 *
 */
public final class ImageUtil {
  
  static {
    // 加载native库
    System.loadLibrary("yuv");
  }
  
  // 私有构造函数，防止实例化
  private ImageUtil() {
  }
  
  /**
   * 将ABGR格式转换为NV21格式
   * <p>这是一个便捷方法，两个交换选项均为false。
   * 该方法内部调用{@link #abgrToNv21WithSwap(byte[], int, int, byte[], boolean, boolean)}
   * 
   * @param input ABGR格式的输入数据
   * @param width 图像宽度
   * @param height 图像高度
   * @param output NV21格式的输出缓冲区
   * @return 转换结果，失败返回负数错误码
   */
  public static int abgrToNv21(byte[] input, int width, int height, byte[] output) {
    // Neither swap option is set.
    return abgrToNv21WithSwap(input, width, height, output, false, false);
  }
  
  /**
   * 将ABGR格式转换为NV21格式，支持UV交换和ABGR排列选项
   * <p>该方法完成两阶段转换流程：
   * <ol>
   *   <li>ABGR → I420：调用ABGRToI420，写入临时分配的I420缓冲区</li>
   *   <li>I420 → NV21：调用I420ToNV21WithSwap</li>
   * </ol>
   * 
   * @param input ABGR格式的输入数据
   * @param width 图像宽度
   * @param height 图像高度
   * @param output NV21格式的输出缓冲区
   * @param swapUv 传给I420ToNV21WithSwap的UV交换选项
   * @param swapAbgr 传给ABGRToI420的排列选项
   * @return 第二阶段的转换结果；失败时返回负数错误码：
   *         <ul>
   *           <li>-1: 输入或输出为null，或尺寸无效</li>
   *           <li>-101: ABGR输入数组太小</li>
   *           <li>-102: 输出缓冲区太小</li>
   *           <li>ABGRToI420返回的负数结果</li>
   *         </ul>
   */
  public static int abgrToNv21WithSwap(byte[] input, int width, int height, byte[] output,
                                       boolean swapUv, boolean swapAbgr) {
    // Null arrays or non-positive sizes give -1 before any size check runs.
    if (input != null && output != null && width > 0 && height > 0) {
      int abgrSize = abgrBufferSize(width, height);
      // Input is checked before output, so when both are too small the result is -101.
      if (input.length < abgrSize) {
        return -101;
      }
      int yuvSize = yuv420BufferSize(width, height);
      if (output.length < yuvSize) {
        return -102;
      }
      // A new intermediate buffer is allocated on every call, sized the same as the NV21 output.
      byte[] i420 = new byte[yuv420BufferSize(width, height)];
      // Offset 0 writes I420 from the start of the intermediate buffer, the layout the second
      // stage reads.
      int result = ABGRToI420(input, width, height, i420, 0, swapAbgr);
      // A negative first-stage result is returned unchanged and the second stage is skipped.
      if (result < 0) {
        return result;
      }
      return I420ToNV21WithSwap(i420, output, width, height, swapUv);
    }
    return -1;
  }
  
  /**
   * 将ABGR转换为I420格式
   * 
   * @param input ABGR格式的输入数据
   * @param width 图像宽度
   * @param height 图像高度
   * @param output 输出缓冲区
   * @param outputOffset 输出数据在缓冲区中的起始偏移量
   * @param swapAbgr 排列选项
   * @return 转换结果，负数表示失败
   */
  public static native int ABGRToI420(
      byte[] input, int width, int height, byte[] output, int outputOffset, boolean swapAbgr);
  
  /**
   * 将I420格式转换为NV21格式，支持UV交换
   * 
   * @param input I420格式的输入数据
   * @param output NV21格式的输出缓冲区
   * @param width 图像宽度
   * @param height 图像高度
   * @param swapUv UV交换选项
   * @return 转换结果
   */
  public static native int I420ToNV21WithSwap(
      byte[] input, byte[] output, int width, int height, boolean swapUv);
  
  /**
   * 计算ABGR/RGBA图像的缓冲区大小
   * <p>ABGR和RGBA格式每个像素使用4个字节（红、绿、蓝、透明度）。
   * 
   * @param width 图像宽度
   * @param height 图像高度
   * @return 所需的缓冲区大小（字节）
   */
  public static int abgrBufferSize(int width, int height) {
    // Example: 4x2 gives 32 bytes.
    return width * height * 4; // Each pixel uses 4 bytes for ABGR
  }
  
  /**
   * 计算YUV420图像（I420或NV21格式）的缓冲区大小
   * <p>YUV420格式使用每个像素1字节的Y分量，
   * 以及U和V分量各占四分之一的空间。
   * <pre>
   * 计算公式：width * height * 3 / 2
   * 内存布局：Y(w*h) + U(w*h/4) + V(w*h/4)
   * </pre>
   * 
   * @param width 图像宽度
   * @param height 图像高度
   * @return 所需的缓冲区大小（字节）
   */
  public static int yuv420BufferSize(int width, int height) {
    // Shared with TextureConverter.nv21BufferSize, so I420 and NV21 buffers come out the same
    // size.
    return CommonUtils2.multiplyAndDivide(width, height, 3, 2);
  }
  
  /**
   * 验证ABGR/RGBA格式的输入数据
   * <p>检查数据是否为null以及缓冲区是否足够大。
   * 
   * @param data ABGR格式的数据
   * @param width 图像宽度
   * @param height 图像高度
   * @return 数据有效返回true，否则返回false
   */
  public static boolean validateAbgrData(byte[] data, int width, int height) {
    // Dimensions are not checked here; pair this with validateDimensions.
    if (data == null) {
      android.util.Log.e("ImageUtil", "ABGR data is null");
      return false;
    }
    
    int expectedSize = abgrBufferSize(width, height);
    // Longer arrays pass; only a shorter one fails.
    if (data.length < expectedSize) {
      android.util.Log.e("ImageUtil", "ABGR array too small: " + data.length + " < " + expectedSize);
      return false;
    }
    
    return true;
  }
  
  /**
   * 验证YUV420格式的数据
   * <p>检查YUV420数据是否为null以及缓冲区是否足够大。
   * 
   * @param data YUV420格式的数据
   * @param width 图像宽度
   * @param height 图像高度
   * @return 数据有效返回true，否则返回false
   */
  public static boolean validateYuv420Data(byte[] data, int width, int height) {
    if (data == null) {
      android.util.Log.e("ImageUtil", "YUV420 data is null");
      return false;
    }
    
    int expectedSize = yuv420BufferSize(width, height);
    if (data.length < expectedSize) {
      android.util.Log.e("ImageUtil", "YUV420 array too small: " + data.length + " < " + expectedSize);
      return false;
    }
    
    return true;
  }
  
  /**
   * 验证图像尺寸
   * <p>检查宽度和高度是否为正数。
   * 
   * @param width 图像宽度
   * @param height 图像高度
   * @return 尺寸有效返回true，否则返回false
   */
  public static boolean validateDimensions(int width, int height) {
    // Zero counts as invalid, not only negatives.
    if (width <= 0 || height <= 0) {
      android.util.Log.e("ImageUtil", "Invalid dimensions: " + width + "x" + height);
      return false;
    }
    
    return true;
  }
}
