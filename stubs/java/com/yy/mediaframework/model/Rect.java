package com.yy.mediaframework.model;

/**
 * Stand-in for the media framework's rectangle (vendor capture engine), as camera callbacks carry it.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
