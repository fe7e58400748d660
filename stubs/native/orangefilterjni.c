/*
 * Stand-in for the native orangefilterjni library (the OrangeFilter effects engine). Each JNI function of
 * com.cydaria.OrangeFilter that the running code calls hands its call on to the Java stand-in
 * com.cydaria.stub.OrangeFilterEngine, which keeps the contexts, effects and their parameters.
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
