/*
 * Contract for the hook engines; addBlackProcess and addReverseIORule do nothing unless an engine
 * overrides them.
 */
package com.valtara.core.engine;

public interface INativeEngine {
    void enableIO();
    void enableCameraHook();
    default void addBlackProcess(int pid) {}
    void addIORule(String targetPath, String relocatePath);
    default void addReverseIORule(String targetPath, String relocatePath) {};
    void init();
}
