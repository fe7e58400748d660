/*
 * Holds a preview frame's byte data and an index, initially -1.
 */
package com.yy.dorlania.preview;

/**
 * Camera预览帧数据
 */

public class PreviewFrameBean {
    public int index = -1;
    public byte[] data;
}
