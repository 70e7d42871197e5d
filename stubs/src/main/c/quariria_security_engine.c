/*
 * Stand-in for the TA's native library "quariria-security-engine" (libquariria-security-engine.so),
 * which com.quariria.security.SecurityEngineImpl loads and which the tree does not hold.
 *
 * Each native method of SecurityEngineImpl is handed, with its arguments and the calling object,
 * to the static method of the same name in the Java class com.quariria.stubs.ta.SecurityEngineTa
 * (stubs/src/main/java), which keeps the keys and sessions and does the crypto. The pom builds
 * this file with gcc for the machine it runs on; surefire finds it through java.library.path.
 */
#include <jni.h>

#define TA_CLASS "com/quariria/stubs/ta/SecurityEngineTa"
#define OBJ "Ljava/lang/Object;"
#define STR "Ljava/lang/String;"
#define LIST "Ljava/util/List;"

/*
 * The Java class is looked up on every call: FindClass inside a native method uses the class
 * loader of SecurityEngineImpl, which under Robolectric is the sandbox's.
 */
static jclass ta_class(JNIEnv *env, jmethodID *mid, const char *name, const char *sig) {
    jclass cls = (*env)->FindClass(env, TA_CLASS);
    if (cls == NULL) {
        return NULL;
    }
    *mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    return *mid == NULL ? NULL : cls;
}

#define FN(name) Java_com_quariria_security_SecurityEngineImpl_##name

JNIEXPORT jint JNICALL FN(nativeClassInit)(JNIEnv *env, jclass clazz) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeClassInit", "(Ljava/lang/Class;)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, clazz);
}

JNIEXPORT jlong JNICALL FN(nativeObjectInit)(JNIEnv *env, jobject thiz, jobject context,
        jstring deviceId, jstring certDir, jstring dbDir, jstring pluginDir) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeObjectInit", "(" OBJ OBJ STR STR STR STR ")J");
    return cls == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, mid, thiz, context, deviceId,
            certDir, dbDir, pluginDir);
}

JNIEXPORT jint JNICALL FN(nativeDestroy)(JNIEnv *env, jobject thiz, jlong handle) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeDestroy", "(" OBJ "J)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle);
}

JNIEXPORT jstring JNICALL FN(nativeGetSdkVersion)(JNIEnv *env, jobject thiz) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeGetSdkVersion", "(" OBJ ")" STR);
    return cls == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, thiz);
}

JNIEXPORT jint JNICALL FN(nativeSetAESMode)(JNIEnv *env, jobject thiz, jlong handle, jint mode) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeSetAESMode", "(" OBJ "JI)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, mode);
}

JNIEXPORT jbyteArray JNICALL FN(nativeKeyInfo)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeKeyInfo", "(" OBJ "J" STR ")[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle, keyId);
}

JNIEXPORT jint JNICALL FN(nativeStoreKey)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jbyteArray vckInfo, jbyteArray eDf, jbyteArray header) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeStoreKey", "(" OBJ "J" STR "[B[B[B)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, keyId, vckInfo,
            eDf, header);
}

JNIEXPORT jint JNICALL FN(nativeDeleteKey)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeDeleteKey", "(" OBJ "J" STR ")I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, keyId);
}

JNIEXPORT jbyteArray JNICALL FN(nativeRequestAuth)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeRequestAuth", "(" OBJ "J" STR ")[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle, keyId);
}

JNIEXPORT jbyteArray JNICALL FN(nativeRequestSession)(JNIEnv *env, jobject thiz, jlong handle,
        jstring keyId, jbyteArray authData) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeRequestSession", "(" OBJ "J" STR "[B)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle,
            keyId, authData);
}

JNIEXPORT jint JNICALL FN(nativeVerifySession)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jbyteArray sessionData) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeVerifySession", "(" OBJ "J" STR "[B)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, keyId, sessionData);
}

JNIEXPORT jbyteArray JNICALL FN(nativeEncryptData)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jbyteArray data) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeEncryptData", "(" OBJ "J" STR "[B)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle,
            keyId, data);
}

JNIEXPORT jbyteArray JNICALL FN(nativeDecryptData)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jbyteArray data) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeDecryptData", "(" OBJ "J" STR "[B)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle,
            keyId, data);
}

JNIEXPORT jbyteArray JNICALL FN(nativeCreateCSR)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jint certType, jobject subjectItems, jbyteArray pubKeyData) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeCreateCSR", "(" OBJ "J" STR "I" LIST "[B)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle,
            keyId, certType, subjectItems, pubKeyData);
}

JNIEXPORT jint JNICALL FN(nativeRegisterSession)(JNIEnv *env, jobject thiz, jlong handle, jstring keyId,
        jbyteArray hash, jbyteArray ssc) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeRegisterSession", "(" OBJ "J" STR "[B[B)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, keyId, hash, ssc);
}

JNIEXPORT jint JNICALL FN(nativeVerifyCertificate)(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray certDer, jbyteArray caDer, jobject chainDer, jbyteArray verifyResult) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeVerifyCertificate", "(" OBJ "J[B[B" LIST "[B)I");
    return cls == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, thiz, handle, certDer, caDer,
            chainDer, verifyResult);
}

JNIEXPORT jbyteArray JNICALL FN(nativeGetCertificateInfo)(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray der) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeGetCertificateInfo", "(" OBJ "J[B)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle, der);
}

JNIEXPORT jbyteArray JNICALL FN(nativeAddToBigNumber)(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray number, jint addend) {
    jmethodID mid;
    jclass cls = ta_class(env, &mid, "nativeAddToBigNumber", "(" OBJ "J[BI)[B");
    return cls == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, thiz, handle,
            number, addend);
}
