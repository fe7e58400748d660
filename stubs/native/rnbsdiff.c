/*
 * Stand-in for the native rnbsdiff library behind com.galrovia.rnbsdiff.BsDiffTool (the RN bundles' bsdiff tool).
 * patch, the one function the app calls (a bundle's diff update), applies the bsdiff patch (BSDIFF40) through the
 * app's own bspatch, com.yy.patch.YYPatch; 0 is success, anything else a failed patch.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_galrovia_rnbsdiff_BsDiffTool_patch(JNIEnv *env, jobject tool, jstring oldPath,
        jstring patchPath, jstring combinePath) {
    jclass c = (*env)->FindClass(env, "com/yy/patch/YYPatch");
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "patch", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
    if (m == NULL) return -1;
    jint r = (*env)->CallStaticIntMethod(env, c, m, oldPath, combinePath, patchPath);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return r;
}
