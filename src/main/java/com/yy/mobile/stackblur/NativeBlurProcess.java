/*
 * Wraps a native stack-blur library. A static initializer loads it and records whether that
 * worked. blurBitmap checks that flag and blurs a mutable copy in two rounds, while blur and
 * NativeTask pass a caller-chosen thread count, index and round straight to the native function.
 */
package com.yy.mobile.stackblur;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This process does the native blur.
 */
public class NativeBlurProcess {

    public static final String TAG = "NativeBlurProcess";
    /**
     * Set only after loadLibrary returns. Catching Throwable keeps an UnsatisfiedLinkError from
     * failing class initialisation, so blurBitmap can fall back to returning its input.
     */
    private static AtomicBoolean libraryLoaded = new AtomicBoolean(false);
    static {
        try {
            System.loadLibrary("stackblur");
            libraryLoaded.set(true);
            Log.i(TAG, "loadLibrary success!");
        } catch (Throwable throwable) {
            Log.e(TAG, "loadLibrary error!" + throwable);
        }
    }

    private static native void functionToBlur(Bitmap bitmapOut, int radius,
                                              int threadCount, int threadIndex, int round);

    /**
     * Unlike blurBitmap, this does not check libraryLoaded, so it must only be called once the
     * library has loaded.
     */
    public static void blur(Bitmap bitmapOut, int radius,
                            int threadCount, int threadIndex, int round) {
        functionToBlur(bitmapOut,radius,threadCount,threadIndex,round);
    }


    public static Bitmap blurBitmap(Bitmap sentBitmap, float radius, boolean canReuseInBitmap) {
        if (!libraryLoaded.get() || sentBitmap == null) {
            Log.i(TAG, sentBitmap == null ? "original null!" : "isLoadLibraryOk false!");
            return sentBitmap;
        }
        // Working on the ARGB_8888 mutable copy leaves sentBitmap itself untouched.
        Bitmap bitmap = sentBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        // The float radius is truncated, so 7.9 becomes 7. Round 1 and then round 2 run, each with
        // a thread count of 1 and index 0.
        functionToBlur(bitmap, (int) radius, 1, 0, 1);
        functionToBlur(bitmap, (int) radius, 1, 0, 2);
        return bitmap;
    }


    public static class NativeTask implements Callable {
        /**
         * the input and output bitmap
         */
        @SerializedName("_bitmapOut")
        private Bitmap bitmapOut;

        /**
         * 模糊半径
         */
        @SerializedName("_radius")
        private int radius;

        /**
         * 线程总数量
         */
        @SerializedName("_totalCores")
        private int totalCores;

        /**
         * 当前线程下标
         */
        @SerializedName("_coreIndex")
        private int coreIndex;

        /**
         * 轮数
         */
        @SerializedName("_round")
        private int round;

        /**
         * Returns null, so a Future for this task yields null; the blurred result is the pixels
         * left in bitmapOut.
         */
        @Override
        public final Object call() {
            blur(bitmapOut, radius, totalCores, coreIndex, round);
            return null;
        }
    }
}
