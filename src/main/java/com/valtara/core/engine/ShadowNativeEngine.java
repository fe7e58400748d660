/*
 * ShadowHook-based engine that loads the vcore_s library; it ignores IO rules, forwards IO and
 * camera enabling to NativeCore, and its init sets up ShadowHook in unique mode before calling
 * NativeCore.init with the API level and a null library directory.
 */
package com.valtara.core.engine;

import com.bytedance.shadowhook.ShadowHook;
import com.valtara.core.NativeCore;
import com.valtara.utils.compat.BuildCompat;

/**
 * Using ShadowHook
 */
public class ShadowNativeEngine implements INativeEngine {

    static {
        System.loadLibrary("vcore_s");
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
        ShadowHook.Config config = new ShadowHook.ConfigBuilder()
                .setMode(ShadowHook.Mode.UNIQUE)
                .build();
        ShadowHook.init(config);
        NativeCore.init(BuildCompat.getApiLevel(), null);
    }
}
