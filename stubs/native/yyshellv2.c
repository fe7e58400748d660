/*
 * Stand-in for the native library yyshellv2, which DorlaNiaApp loads in its static initialiser.
 * The Java code calls no function of it; the stand-in only has to be there to be loaded.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
