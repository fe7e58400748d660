/*
 * JNI hook engine backed by the vcore library: IO and camera enabling go straight to NativeCore,
 * IO rules are ignored, and init passes only the API level.
 */
package com.valtara.core.engine;

import com.valtara.core.NativeCore;
import com.valtara.utils.compat.BuildCompat;

public class JNIHookNativeEngine implements INativeEngine {
    static {
        System.loadLibrary("vcore");
    }

    @Override
    public void addIORule(String targetPath, String relocatePath) {
    }


    @Override
    public void enableIO() {
        NativeCore.enableIO();
    }

    @Override
    public void enableCameraHook() {
        NativeCore.enableCamera();
    }


    @Override
    public void init() {
        // A null library directory is passed here, unlike the engine that supplies the host's
        // nativeLibraryDir.
        NativeCore.init(BuildCompat.getApiLevel(), null);
    }
}
