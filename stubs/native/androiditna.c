/*
 * Stand-in for the native anti-fraud and device-id library androiditna behind
 * com.dw.android.itna.DwItna (vendor code, not served). It keeps the ids it is given and answers
 * the calls the app makes: init, the hdid, the install flag, and exec, which hands back a copy of
 * the data it is given (the real library signs it; that can't be had here).
 */
#include <jni.h>
#include <string.h>

static char hdid[128] = "";
static char udbid[128] = "";
static int installed;

static void keep(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(buf, c, n - 1);
    buf[n - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jbyteArray copy(JNIEnv *env, jbyteArray data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return out;
}

JNIEXPORT jboolean JNICALL Java_com_dw_android_itna_DwItna_init(JNIEnv *env, jclass c, jstring appKey) {
    return appKey != NULL;
}

JNIEXPORT jstring JNICALL Java_com_dw_android_itna_DwItna_getHdId(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, hdid);
}

JNIEXPORT void JNICALL Java_com_dw_android_itna_DwItna_setHdid(JNIEnv *env, jclass c, jstring s) {
    keep(env, s, hdid, sizeof hdid);
}

JNIEXPORT void JNICALL Java_com_dw_android_itna_DwItna_setUdbId(JNIEnv *env, jclass c, jstring s) {
    keep(env, s, udbid, sizeof udbid);
}

JNIEXPORT void JNICALL Java_com_dw_android_itna_DwItna_setInstall(JNIEnv *env, jclass c, jboolean install) {
    installed = install;
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_android_itna_DwItna_exec__Landroid_content_Context_2_3B(
        JNIEnv *env, jclass c, jobject ctx, jbyteArray data) {
    return copy(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_android_itna_DwItna_exec__Landroid_content_Context_2_3BLjava_lang_String_2I(
        JNIEnv *env, jclass c, jobject ctx, jbyteArray data, jstring name, jint kvNum) {
    return copy(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_android_itna_DwItna_exec__Landroid_content_Context_2_3B_3BLjava_lang_String_2I(
        JNIEnv *env, jclass c, jobject ctx, jbyteArray data, jbyteArray key, jstring name, jint kvNum) {
    return copy(env, data);
}
