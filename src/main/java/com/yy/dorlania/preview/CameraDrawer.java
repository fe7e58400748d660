/*
 * Renders a camera frame held in an external OES texture onto a quad with OpenGL ES 2.0. The
 * constructor fills native-order direct buffers from the fixed arrays and builds the shader
 * program, so it needs a current GL context. draw binds the texture, feeds the vertex buffer and
 * one of two texture-coordinate buffers to the shaders, and draws four indexed vertices as a
 * triangle fan. adjustVertexCoords rewrites that vertex buffer, changing the quad's width for
 * later draws.
 */
package com.yy.dorlania.preview;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 将相机数据进行渲染
 */
public class CameraDrawer {
    private static final float vertexCoords[] = {
            -1.0f, 1.0f,    // 左上角
            -1.0f, -1.0f,   // 左下角
            1.0f, -1.0f,    // 右下角
            1.0f, 1.0f, // 右上角
    };

    // 对应纹理的坐标，纹理坐标与顶点坐标顺序一定要对应
    private static final float textureCoords[] = {
            0.0f, 1.0f, // 左上角
            1.0f, 1.0f,  // 左下角
            1.0f, 0.0f,  // 右下角
            0.0f, 0.0f,  // 右上角
    };

    // 对应纹理旋转的坐标，纹理坐标与顶点坐标顺序一定要对应
    private static final float rotatedTextureCoords[] = {
            1.0f, 1.0f,  // 左上角
            0.0f, 1.0f, // 左下角
            0.0f, 0.0f,  // 右下角
            1.0f, 0.0f, // 右上角
    };

    // 上下翻转的纹理坐标
    private static final float flippedTextureCoords[] = {
            1.0f, 0.0f, // 左上角
            0.0f, 0.0f,  // 左下角
            0.0f, 1.0f,  // 右下角
            1.0f, 1.0f, // 右上角
    };

    /**
     * Indices 0 to 3 in order; as a triangle fan they form triangles 0-1-2 and 0-2-3, which
     * together cover the quad, and they are bytes to match GL_UNSIGNED_BYTE in draw.
     */
    private static final byte[] drawOrder = {0, 1, 2, 3};

    // 顶点着色器
    private final String vertexShaderSource = "attribute vec4 vPosition;" +
            "attribute vec2 inputTextureCoordinate;" +
            "varying vec2 textureCoordinate;" +
            "void main()" +
            "{" +
            "gl_Position = vPosition;" +
            "textureCoordinate = inputTextureCoordinate;" +
            "}";
    // 片段着色器,GL_TEXTURE_EXTERNAL_OES纹理是Android上OpenGL ES 2.0的特性，它允许直接绑定摄像头的输出流
    private final String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES s_texture;\n" +
            "void main() {  gl_FragColor = texture2D( s_texture, textureCoordinate );\n" +
            "}";

    private final int coordsPerVertex = 2;
    /**
     * Bytes between consecutive vertices: two floats of four bytes each gives 8, since every
     * coordinate array is tightly packed.
     */
    private final int vertexStride = coordsPerVertex * 4;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer rotatedTextureBuffer;
    private FloatBuffer flippedTextureBuffer;
    private ByteBuffer drawListBuffer;
    private int positionHandle;
    private int textureCoordHandle;
    private int program;

    public CameraDrawer() {
        // 初始化顶点坐标
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Direct, native-order storage lets GL read the floats in place; position(0) rewinds after
        // put, otherwise GL would start reading at the end of the buffer.
        vertexBuffer.put(vertexCoords).position(0);
        // 初始化纹理坐标
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
        // 初始化纹理坐标,旋转的纹理坐标
        rotatedTextureBuffer = ByteBuffer.allocateDirect(rotatedTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rotatedTextureBuffer.put(rotatedTextureCoords).position(0);

        // 初始化纹理坐标,翻转的纹理坐标
        flippedTextureBuffer = ByteBuffer.allocateDirect(rotatedTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTextureBuffer.put(flippedTextureCoords).position(0);

        // 顶点渲染顺序
        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length).order(ByteOrder.nativeOrder());
        drawListBuffer.put(drawOrder).position(0);
        // 加载，编译，链接着色器并获取到程序program
        program = OpenGLUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        // 获取vPosition索引
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        // 获取textureCoordHandle索引
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    /**
     * 根据textureId渲染要显示的纹理图像
     *
     * @param textureId             纹理Id
     * @param hasRotation           是否使用旋转的纹理坐标
     */
    public void draw(int textureId,boolean hasRotation) {
        // Culling is enabled next; the corners run top-left, bottom-left, bottom-right, which is
        // counter-clockwise on screen and GL's default front face, so the fan is kept rather than
        // culled.
        GLES20.glUseProgram(program);
        // 开启裁切功能，背面剔除（把一个物体的正常面和背面给区分开来）
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // 激活纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 绑定GL_TEXTURE_EXTERNAL_OES用于Camera预览
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // 使positionHandle和textureCoordHandle顶点和纹理坐标属性
        GLES20.glEnableVertexAttribArray(positionHandle);
        // 指定顶点坐标数据
        GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);
        // 指定纹理坐标数据
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        // rotatedTextureBuffer holds 1 - s for every s of the plain coordinates with t unchanged
        // (top-left gets (1,1) instead of (0,1)), so the image is mirrored along s; the vertex
        // buffer is the same either way.
        if(hasRotation){
            GLES20.glVertexAttribPointer(textureCoordHandle, coordsPerVertex, GLES20.GL_FLOAT, false,
                    vertexStride, rotatedTextureBuffer);
        }else {
            GLES20.glVertexAttribPointer(textureCoordHandle, coordsPerVertex, GLES20.GL_FLOAT, false,
                    vertexStride, textureBuffer);
        }
        // 用索引数据绘制图形
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_FAN, drawOrder.length, GLES20.GL_UNSIGNED_BYTE, drawListBuffer);
        // 禁用指向
        GLES20.glDisableVertexAttribArray(positionHandle);
        // Both arrays are disabled after the draw so later drawing on the same context does not
        // keep reading these attribute pointers.
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    /**
     * 调整顶点坐标,按宽粘贴到view的宽，高粘贴到view的高，中心对齐
     * 调整后的坐标适用于竖屏
     * @param viewWidth    view的宽度
     * @param cameraWidth 图像的宽
     * @param cameraHeight 图像的高
     * @param viewHeight   view的高度
     */
    public void adjustVertexCoords(int viewWidth, int cameraWidth, int cameraHeight,int viewHeight) {
        float planeRatio = (float) cameraHeight / viewHeight;
        float viewRatio = (float) cameraWidth / viewWidth;
        // An image wider than the view in pixels keeps the full width; otherwise the half-width is
        // the width ratio over the height ratio. Example: view 1080x1920 and image 480x1280 give
        // planeRatio 0.667 and viewRatio 0.444, so w = 0.667 and the quad spans -0.667 to 0.667,
        // centred, at full height.
        boolean shouldUseOriginSize = (cameraWidth > viewWidth);
        float w = shouldUseOriginSize ? 1 : (viewRatio / planeRatio);
        float coords[] = {
                -w, 1.0f,    // 左上角
                -w, -1.0f,   // 左下角
                w, -1.0f,    // 右下角
                w, 1.0f, // 右上角
        };
        // clear resets position and limit so the new corners overwrite the old four, and
        // position(0) rewinds for the next draw.
        vertexBuffer.clear();
        vertexBuffer.put(coords).position(0);
    }
}
