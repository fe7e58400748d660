/*
 * Mirror of android.media.midi.IMidiManager and its nested Stub, each loaded by its binary name.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IBinder;
import android.os.IInterface;

import com.yy.mobile.proxy.reflect.MethodParams;
import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;

/**
 * android.media.midi.IMidiManager Mirror.
 *
 */
public class IMidiManager {

    public static Class<?> TYPE = RefClass.load(IMidiManager.class, "android.media.midi.IMidiManager");


    public static class Stub {
        /**
         * The nested class is named with $, as Java binary names require.
         */
        public static Class<?> TYPE = RefClass.load(Stub.class, "android.media.midi.IMidiManager$Stub");
        /**
         * Declares IBinder as the single parameter type for the asInterface handle.
         */
        @MethodParams({IBinder.class})
        public static RefStaticMethod<IInterface> asInterface;
    }

}
