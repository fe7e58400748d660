/*
 * Plain holder of an index, x, y, width and height, all zero at first, printed as a tuple.
 */
package com.pelmezo.livesdk.video;

public class ThunderMultiVideoViewCoordinate {
    public int mIndex = 0;
    public int mX = 0;
    public int mY = 0;
    public int mWidth = 0;
    public int mHeight = 0;


    @Override
    public String toString() {
        return "(" + mIndex + "," + mX + "," + mY + "," + mWidth + "," + mHeight + ")";
    }
}
