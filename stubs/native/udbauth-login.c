/*
 * Stand-in for the native udbauth-login library (the sign-in SDK's device and one-time password
 * core, com.yy.torlenor.jni.AuthCore). The sign-in service is not rebuilt: this keeps the udb info
 * handed in, tells the time, and makes request codes, device ids and one-time passwords as plain
 * FNV-1a hashes of their inputs, so that the SDK's Java code runs.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static unsigned char *udb_info;
static jsize udb_info_len;

static unsigned long long fnv(unsigned long long h, const unsigned char *p, size_t n) {
    for (size_t i = 0; i < n; i++) { h ^= p[i]; h *= 1099511628211ULL; }
    return h;
}

static unsigned long long fnv_string(JNIEnv *env, unsigned long long h, jstring s) {
    if (s == NULL) return h;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    h = fnv(h, (const unsigned char *) c, strlen(c));
    (*env)->ReleaseStringUTFChars(env, s, c);
    return h;
}

static unsigned long long fnv_bytes(JNIEnv *env, unsigned long long h, jbyteArray a) {
    if (a == NULL) return h;
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    h = fnv(h, (const unsigned char *) b, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    return h;
}

static long long now_us(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000000LL + tv.tv_usec;
}

static jstring hex(JNIEnv *env, unsigned long long h) {
    char buf[17];
    snprintf(buf, sizeof buf, "%016llx", h);
    return (*env)->NewStringUTF(env, buf);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_yy_torlenor_jni_AuthCore_##name
#define SEED 1469598103934665603ULL

FN(jstring, getDeviceInfo)(JNIEnv *env, jclass c, jobject context, jstring str) {
    return str != NULL ? str : (*env)->NewStringUTF(env, "{}");
}

FN(jstring, getDeviceID)(JNIEnv *env, jclass c, jobject context, jstring str) {
    return hex(env, fnv_string(env, SEED, str));
}

FN(jstring, CreateRequestCode)(JNIEnv *env, jclass c, jstring str) {
    long long t = now_us();
    return hex(env, fnv(fnv_string(env, SEED, str), (const unsigned char *) &t, sizeof t));
}

FN(jlong, getCurrentMicrosecond)(JNIEnv *env, jclass c) {
    return (jlong) now_us();
}

FN(jboolean, setUdbInfo)(JNIEnv *env, jclass c, jbyteArray info) {
    if (info == NULL) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, info);
    unsigned char *copy = malloc(n > 0 ? (size_t) n : 1);
    if (copy == NULL) return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, info, 0, n, (jbyte *) copy);
    free(udb_info);
    udb_info = copy;
    udb_info_len = n;
    return JNI_TRUE;
}

FN(jbyteArray, getOtp)(JNIEnv *env, jclass c, jlong uid, jlong appId, jbyteArray a, jbyteArray b, jbyteArray d,
        jbyteArray e, jbyteArray f) {
    unsigned long long h = fnv(SEED, (const unsigned char *) &uid, sizeof uid);
    h = fnv(h, (const unsigned char *) &appId, sizeof appId);
    h = fnv_bytes(env, fnv_bytes(env, fnv_bytes(env, fnv_bytes(env, fnv_bytes(env, h, a), b), d), e), f);
    long long window = now_us() / 30000000LL;
    h = fnv(h, (const unsigned char *) &window, sizeof window);
    char buf[17];
    snprintf(buf, sizeof buf, "%016llx", h);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, (const jbyte *) buf);
    return out;
}

FN(jbyteArray, getDeviceData)(JNIEnv *env, jclass c) {
    jbyteArray out = (*env)->NewByteArray(env, udb_info_len);
    if (udb_info_len > 0) (*env)->SetByteArrayRegion(env, out, 0, udb_info_len, (const jbyte *) udb_info);
    return out;
}
