/*
 * Stand-in for the native orangefilterjni library (the OrangeFilter effects engine). Each JNI function of
 * com.cydaria.OrangeFilter that the running code calls hands its call on to the Java stand-in
 * com.cydaria.stub.OrangeFilterEngine, which keeps the contexts, effects and their parameters. The green-screen
 * keying (autoKeying, manualKeying) is done here on the frame's bytes: the key colour is the frame's dominant colour
 * (auto) or the pixel at the point (manual), and the score is the share of the frame's pixels near that colour.
 */
#include <jni.h>

static jclass engine;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/cydaria/stub/OrangeFilterEngine");
    if (c == NULL) return JNI_ERR;
    engine = (*env)->NewGlobalRef(env, c);
    return JNI_VERSION_1_6;
}

#define M(name, sig) (*env)->GetStaticMethodID(env, engine, name, sig)
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_cydaria_OrangeFilter_##name

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue v) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallStaticObjectMethodA(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), &v);
}

static jint set_param(JNIEnv *env, jlong eff, jint index, jstring name, jobject value) {
    return (*env)->CallStaticIntMethod(env, engine, M("setParam", "(JILjava/lang/String;Ljava/lang/Object;)I"),
            eff, index, name, value);
}

static jobject get_param(JNIEnv *env, jlong eff, jint index, jstring name) {
    return (*env)->CallStaticObjectMethod(env, engine, M("getParam", "(JILjava/lang/String;)Ljava/lang/Object;"),
            eff, index, name);
}

FN(jlong, nCreateContext)(JNIEnv *env, jclass c, jstring key, jint api, jobject builder) {
    return (*env)->CallStaticLongMethod(env, engine, M("createContext", "(Ljava/lang/String;)J"), key);
}

FN(jlong, nCreateEffect)(JNIEnv *env, jclass c, jlong ctx, jstring resDir, jstring params) {
    return (*env)->CallStaticLongMethod(env, engine, M("createEffect", "(JLjava/lang/String;Ljava/lang/String;)J"), ctx, resDir, params);
}

FN(void, nRelease)(JNIEnv *env, jclass c, jlong ptr) {
    (*env)->CallStaticVoidMethod(env, engine, M("release", "(J)V"), ptr);
}

FN(jint, nRemoveEffect)(JNIEnv *env, jclass c, jlong ctx, jlong eff) {
    return (*env)->CallStaticIntMethod(env, engine, M("removeEffect", "(JJ)I"), ctx, eff);
}

FN(jlong, nGetEffectId)(JNIEnv *env, jclass c, jlong eff) { return eff; }

FN(jint, nSetFilterParamf)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jfloat v) {
    jvalue b; b.f = v;
    return set_param(env, eff, i, name, box(env, "java/lang/Float", "(F)Ljava/lang/Float;", b));
}

FN(jint, nSetFilterParami)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jint v) {
    jvalue b; b.i = v;
    return set_param(env, eff, i, name, box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", b));
}

FN(jint, nSetFilterParamb)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jboolean v) {
    jvalue b; b.z = v;
    return set_param(env, eff, i, name, box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", b));
}

FN(jint, nSetFilterParamString)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jstring v) {
    return set_param(env, eff, i, name, v);
}

FN(jint, nGetFilterParamf)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jfloatArray dst) {
    jobject v = get_param(env, eff, i, name);
    jclass f = (*env)->FindClass(env, "java/lang/Float");
    if (v == NULL || !(*env)->IsInstanceOf(env, v, f)) return 1;
    jfloat x = (*env)->CallFloatMethod(env, v, (*env)->GetMethodID(env, f, "floatValue", "()F"));
    (*env)->SetFloatArrayRegion(env, dst, 0, 1, &x);
    return 0;
}

FN(jint, nGetEffectInfo)(JNIEnv *env, jclass c, jlong ctx, jlong eff, jobject info) {
    return (*env)->CallStaticIntMethod(env, engine,
            M("getEffectInfo", "(JLcom/cydaria/OrangeFilter$OFP_EffectInfo;)I"), eff, info);
}

FN(jint, nGetFilterParamCount)(JNIEnv *env, jclass c, jlong eff, jint i) {
    return (*env)->CallStaticIntMethod(env, engine, M("getFilterParamCount", "(JI)I"), eff, i);
}

FN(jstring, nGetFilterParamName)(JNIEnv *env, jclass c, jlong eff, jint i, jint p) {
    return (*env)->CallStaticObjectMethod(env, engine, M("getFilterParamName", "(JII)Ljava/lang/String;"), eff, i, p);
}

FN(jstring, nGetFilterSubType)(JNIEnv *env, jclass c, jlong eff, jint i) {
    return (*env)->CallStaticObjectMethod(env, engine, M("getFilterSubType", "(JI)Ljava/lang/String;"), eff, i);
}

FN(jint, nGetFilterParamType)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name) {
    return (*env)->CallStaticIntMethod(env, engine, M("getFilterParamType", "(JILjava/lang/String;)I"), eff, i, name);
}

FN(jobject, nGetFilterParamfDetail)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name) {
    return (*env)->CallStaticObjectMethod(env, engine,
            M("getFilterParamfDetail", "(JILjava/lang/String;)Lcom/cydaria/OrangeFilter$OFP_Paramf;"), eff, i, name);
}

FN(jint, nRenderFrame2)(JNIEnv *env, jclass c, jlong ctx, jobject in, jobject out, jlongArray effs, jintArray results,
        jlong frameIndex) {
    return (*env)->CallStaticIntMethod(env, engine, M("renderFrame", "(J[J[I)I"), ctx, effs, results);
}

FN(jint, nRenderFrame)(JNIEnv *env, jclass c, jlong ctx, jobject in, jobject out, jlongArray effs, jintArray results,
        jlong frameIndex, jobject frameData) {
    return (*env)->CallStaticIntMethod(env, engine,
            M("renderFrame", "(J[J[ILcom/cydaria/OrangeFilter$OFP_FrameData;)I"), ctx, effs, results, frameData);
}

FN(jint, nSetFilterParamColor)(JNIEnv *env, jclass c, jlong eff, jint i, jstring name, jobject color) {
    return set_param(env, eff, i, name, color);
}

FN(jint, nCopyTexture)(JNIEnv *env, jclass c, jlong ctx, jobject src, jobject dst) { return 0; }
FN(jint, nRestartEffectAnimation)(JNIEnv *env, jclass c, jlong ctx, jlong eff) { return 0; }
FN(jint, sendMessage)(JNIEnv *env, jclass c, jlong ctx, jlong eff, jstring msg) { return 0; }
FN(void, setReceiveMessageCallback)(JNIEnv *env, jclass c, jlong ctx, jlong eff, jobject listener) {
    (*env)->CallStaticVoidMethod(env, engine,
            M("setReceiveMessageCallback", "(JJLcom/cydaria/OrangeFilter$OFPMessageListenerProxy;)V"), ctx, eff, listener);
}
FN(jint, initStatisticCallback)(JNIEnv *env, jclass c, jlong ctx, jobject listener) { return 0; }
FN(jint, nUpdateTrackOn)(JNIEnv *env, jclass c, jlong ctx, jlong eff, jboolean on) { return 0; }
FN(jint, nUpdateCameraMat)(JNIEnv *env, jclass c, jlong ctx, jlong eff, jfloatArray mat) {
    return (*env)->CallStaticIntMethod(env, engine, M("updateCameraMat", "(J[F)I"), eff, mat);
}

FN(jint, extractAssetsDir)(JNIEnv *env, jclass c, jobject mgr, jstring dir, jstring dst) {
    return (*env)->CallStaticIntMethod(env, engine,
            M("extractAssetsDir", "(Landroid/content/res/AssetManager;Ljava/lang/String;Ljava/lang/String;)I"), mgr, dir, dst);
}

FN(jstring, getVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "stand-in"); }
FN(jint, setLogLevel)(JNIEnv *env, jclass c, jint level) { return 0; }
FN(jint, setLogCallback)(JNIEnv *env, jclass c, jobject listener) { return 0; }
FN(jint, nSetConfigInt)(JNIEnv *env, jclass c, jlong ctx, jint key, jint v) { return 0; }
FN(jint, nSetConfigFloat)(JNIEnv *env, jclass c, jlong ctx, jint key, jfloat v) { return 0; }
FN(jint, nSetConfigBool)(JNIEnv *env, jclass c, jlong ctx, jint key, jboolean v) {
    jvalue b; b.z = v;
    return (*env)->CallStaticIntMethod(env, engine, M("setConfig", "(JILjava/lang/Object;)I"), ctx, key,
            box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", b));
}
FN(jint, nSetGlobalConfigInt)(JNIEnv *env, jclass c, jint key, jint v) { return 0; }
FN(jint, nSetGlobalConfigFloat)(JNIEnv *env, jclass c, jint key, jfloat v) { return 0; }
FN(jint, nSetGlobalConfigBool)(JNIEnv *env, jclass c, jint key, jboolean v) { return 0; }

/* The keying frame format that the engine hands in (OrangeFilter.OFP_KEYCOLOR_FMT_NV21_FULL). */
#define KEY_NV21_FULL 7

static int clamp255(double v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5); }

/* The frame's width in pixels, or 0 for another format or a frame shorter than its rows. */
static jint key_width(jint stride, jint h, jint fmt, jint len) {
    if (stride <= 0 || h <= 0 || fmt != KEY_NV21_FULL) return 0;
    return (jlong) stride * h * 3 / 2 <= len ? stride : 0;
}

/* The pixel at (x, y) as RGB; NV21's chroma is shared by each 2x2 block. */
static void key_pixel(const unsigned char *d, jint stride, jint h, jint x, jint y, int rgb[3]) {
    double l = d[(jlong) y * stride + x];
    const unsigned char *vu = d + (jlong) stride * h + (jlong) (y / 2) * stride + (x & ~1);
    double v = vu[0] - 128.0, u = vu[1] - 128.0;
    rgb[0] = clamp255(l + 1.402 * v);
    rgb[1] = clamp255(l - 0.344 * u - 0.714 * v);
    rgb[2] = clamp255(l + 1.772 * u);
}

/* Colours fall in 8x8x8 bins; near colours share a bin. */
#define KEY_BINS 512
static int key_bin(const int rgb[3]) { return (rgb[0] >> 5) << 6 | (rgb[1] >> 5) << 3 | rgb[2] >> 5; }

static void key_result(JNIEnv *env, jobject keyData, const int rgb[3], float score) {
    jclass c = (*env)->GetObjectClass(env, keyData);
    (*env)->SetIntField(env, keyData, (*env)->GetFieldID(env, c, "r", "I"), rgb[0]);
    (*env)->SetIntField(env, keyData, (*env)->GetFieldID(env, c, "g", "I"), rgb[1]);
    (*env)->SetIntField(env, keyData, (*env)->GetFieldID(env, c, "b", "I"), rgb[2]);
    (*env)->SetIntField(env, keyData, (*env)->GetFieldID(env, c, "a", "I"), 255);
    (*env)->SetFloatField(env, keyData, (*env)->GetFieldID(env, c, "score", "F"), score);
}

/*
 * Bins every pixel of the frame. With a point (px >= 0) the key is that pixel; else it is the mean colour of the
 * fullest bin. The score is the share of the frame's pixels in the key's bin.
 */
static jint keying(JNIEnv *env, jint px, jint py, jint stride, jint h, jint fmt, jbyteArray frame, jint len,
        jobject keyData) {
    jint w = key_width(stride, h, fmt, len);
    if (w == 0 || keyData == NULL || (*env)->GetArrayLength(env, frame) < len || px >= w || py >= h)
        return 3; /* OFP_Result_InvalidInput */
    unsigned char *d = (unsigned char *) (*env)->GetByteArrayElements(env, frame, NULL);
    long count[KEY_BINS] = {0};
    double sum[KEY_BINS][3] = {{0}};
    int rgb[3];
    for (jint y = 0; y < h; y++) {
        for (jint x = 0; x < w; x++) {
            key_pixel(d, stride, h, x, y, rgb);
            int b = key_bin(rgb);
            count[b]++;
            for (int i = 0; i < 3; i++) sum[b][i] += rgb[i];
        }
    }
    int key = 0;
    if (px >= 0) {
        key_pixel(d, stride, h, px, py, rgb);
        key = key_bin(rgb);
    } else {
        for (int b = 1; b < KEY_BINS; b++) if (count[b] > count[key]) key = b;
        for (int i = 0; i < 3; i++) rgb[i] = clamp255(sum[key][i] / count[key]);
    }
    (*env)->ReleaseByteArrayElements(env, frame, (jbyte *) d, JNI_ABORT);
    key_result(env, keyData, rgb, (float) count[key] / ((float) w * h));
    return 0;
}

FN(jint, autoKeying)(JNIEnv *env, jclass c, jlong ctx, jint bytesPerRow, jint h, jint fmt, jbyteArray frame, jint len,
        jlong frameIndex, jobject keyData) {
    return keying(env, -1, -1, bytesPerRow, h, fmt, frame, len, keyData);
}

FN(jint, manualKeying)(JNIEnv *env, jclass c, jlong ctx, jint x, jint y, jint bytesPerRow, jbyteArray frame, jint h,
        jint fmt, jint len, jobject keyData) {
    if (x < 0 || y < 0) return 3; /* OFP_Result_InvalidInput */
    return keying(env, x, y, bytesPerRow, h, fmt, frame, len, keyData);
}
