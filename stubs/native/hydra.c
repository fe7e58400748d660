/*
 * Stand-in for the native hydra library (the Hydra signalling SDK's link to its servers).
 * Each JNI function of com.renvaza._internal.HydraJNIProxy hands its call on to the Java
 * stand-in com.renvaza.stub.HydraLink, which keeps the channel's state in-process.
 */
#include <jni.h>

static jclass link_class;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/renvaza/stub/HydraLink");
    if (c == NULL) return JNI_ERR;
    link_class = (*env)->NewGlobalRef(env, c);
    return JNI_VERSION_1_6;
}

#define M(name, sig) (*env)->GetStaticMethodID(env, link_class, name, sig)
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_renvaza__1internal_HydraJNIProxy_##name

FN(jint, jniInitSvc)(JNIEnv *env, jclass c, jstring appId, jstring appSecret, jlong faction, jlong key, jlong terminal,
        jboolean v6, jstring cuid, jint clientType, jint linkMode, jboolean zeroRtt, jstring deviceId, jint quicLink,
        jboolean filtIp, jint quicDelay, jboolean dualCard, jboolean overseas) {
    return (*env)->CallStaticIntMethod(env, link_class, M("init", "(Ljava/lang/String;J)I"), appId, faction);
}

FN(jint, jniInitSvcTest)(JNIEnv *env, jclass c, jstring appId, jstring appSecret, jlong faction, jlong key, jlong terminal,
        jboolean v6, jstring cuid, jstring lbsIp, jshort lbsPort, jstring apIp, jshort apPort, jint clientType,
        jint linkMode, jboolean zeroRtt, jstring deviceId, jint quicLink, jboolean filtIp, jint quicDelay,
        jboolean dualCard, jboolean overseas) {
    return (*env)->CallStaticIntMethod(env, link_class, M("init", "(Ljava/lang/String;J)I"), appId, faction);
}

FN(jint, jniDeinit)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, link_class, M("deinit", "()I"));
}

FN(jint, jniGetCurrentRTT)(JNIEnv *env, jclass c) { return 0; }

FN(jstring, jniGetCurrentConnectedIp)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "127.0.0.1"); }

FN(jstring, jniMakeTraceId)(JNIEnv *env, jclass c, jstring prefix) {
    return (jstring) (*env)->CallStaticObjectMethod(env, link_class,
            M("makeTraceId", "(Ljava/lang/String;)Ljava/lang/String;"), prefix);
}

FN(void, jniLogin)(JNIEnv *env, jclass c, jlong uid, jobject token, jobject completion) {
    (*env)->CallStaticVoidMethod(env, link_class, M("login", "(JLjava/lang/Object;Ljava/lang/Object;)V"), uid, token, completion);
}

FN(void, jniLogout)(JNIEnv *env, jclass c) {
    (*env)->CallStaticVoidMethod(env, link_class, M("logout", "()V"));
}

FN(void, jniAddDelegate)(JNIEnv *env, jclass c, jobject d) {
    (*env)->CallStaticVoidMethod(env, link_class, M("addDelegate", "(Ljava/lang/Object;)V"), d);
}

FN(void, jniRemoveDelegate)(JNIEnv *env, jclass c, jobject d) {
    (*env)->CallStaticVoidMethod(env, link_class, M("removeDelegate", "(Ljava/lang/Object;)V"), d);
}

FN(void, addHydraListener)(JNIEnv *env, jclass c, jobject l) {
    (*env)->CallStaticVoidMethod(env, link_class, M("addListener", "(Ljava/lang/Object;)V"), l);
}

FN(void, removeHydraListener)(JNIEnv *env, jclass c, jobject l) {
    (*env)->CallStaticVoidMethod(env, link_class, M("removeListener", "(Ljava/lang/Object;)V"), l);
}

FN(jlong, jniSendSvcData)(JNIEnv *env, jclass c, jint type, jobject message) {
    return (*env)->CallStaticLongMethod(env, link_class, M("sendSvcData", "(ILjava/lang/Object;)J"), type, message);
}

FN(void, jniSubscribeDGroups)(JNIEnv *env, jclass c, jobject groups) {
    (*env)->CallStaticVoidMethod(env, link_class, M("subscribe", "(Ljava/util/List;Z)V"), groups, JNI_TRUE);
}

FN(void, jniUnsubscribeDGroups)(JNIEnv *env, jclass c, jobject groups) {
    (*env)->CallStaticVoidMethod(env, link_class, M("unsubscribe", "(Ljava/util/List;Z)V"), groups, JNI_TRUE);
}

FN(void, jniSubscribeDGroupsAndAppIds)(JNIEnv *env, jclass c, jobject groups, jboolean pushApp) {
    (*env)->CallStaticVoidMethod(env, link_class, M("subscribe", "(Ljava/util/List;Z)V"), groups, pushApp);
}

FN(void, jniUnsubscribeDGroupsAndAppIds)(JNIEnv *env, jclass c, jobject groups, jboolean pushApp) {
    (*env)->CallStaticVoidMethod(env, link_class, M("unsubscribe", "(Ljava/util/List;Z)V"), groups, pushApp);
}

FN(void, changeNetworkState)(JNIEnv *env, jclass c, jobject old, jobject now) {}

FN(void, setLogger)(JNIEnv *env, jclass c, jobject logger) {
    (*env)->CallStaticVoidMethod(env, link_class, M("setLogger", "(Ljava/lang/Object;)V"), logger);
}

FN(jint, getState)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, link_class, M("getState", "()I"));
}

FN(jlong, getUserId)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticLongMethod(env, link_class, M("getUserId", "()J"));
}

FN(jlong, getInstanceId)(JNIEnv *env, jclass c) { return 1; }

FN(void, jniSetBizData)(JNIEnv *env, jclass c, jobject data) {
    (*env)->CallStaticVoidMethod(env, link_class, M("setBizData", "(Ljava/util/Map;)V"), data);
}

FN(void, jniSwitchCellularNetwork)(JNIEnv *env, jclass c, jboolean enter) {}

FN(jint, initCronetTrans)(JNIEnv *env, jclass c, jlong loop, jstring url, jint method, jbyte payload, jstring cert,
        jstring host) { return 0; }

FN(void, destoryCronetTrans)(JNIEnv *env, jclass c, jlong addr) {}
