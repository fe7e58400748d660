/*
 * Native hook engine that loads the vcore_c library and forwards IO redirect rules, reverse rules,
 * blocked uids, IO enabling and camera enabling to NativeCore. In init, ShadowHook is set up in
 * unique mode before NativeCore.init receives the API level and the host app's native library
 * directory.
 */
package com.valtara.core.engine;

import com.bytedance.shadowhook.ShadowHook;
import com.valtara.BlackBoxCore;
import com.valtara.core.NativeCore;
import com.valtara.utils.compat.BuildCompat;

public class CHookNativeEngine implements INativeEngine {
    static {
        System.loadLibrary("vcore_c");
    }

    @Override
    public void addIORule(String targetPath, String relocatePath) {
        NativeCore.addIORule(targetPath, relocatePath, false);
    }

    @Override
    public void addReverseIORule(String targetPath, String relocatePath) {
        // Same native call as addIORule, with the reverse flag set to true.
        NativeCore.addIORule(targetPath, relocatePath, true);
    }

    @Override
    public void addBlackProcess(int uid) {
        // The uid reaches native code as its decimal string, e.g. 10123 becomes "10123".
        NativeCore.addBlackProcess(uid+"");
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
        NativeCore.init(BuildCompat.getApiLevel(), BlackBoxCore.getContext().getApplicationInfo().nativeLibraryDir);
    }
}
