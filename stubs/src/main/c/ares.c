/*
 * Stand-in for the analytics native library "ares" (libares.so), which
 * com.quariria.ares.natives.AresNative loads and which the tree does not hold.
 *
 * Each native method of AresNative is handed, with its arguments, to the static method of the same
 * name in the Java class com.quariria.stubs.ares.AresLibrary (stubs/src/main/java), which keeps the
 * records and uploads them to the analytics server. The pom builds this file with gcc for the
 * machine it runs on; surefire finds it through java.library.path.
 */
#include <jni.h>

#define LIB_CLASS "com/quariria/stubs/ares/AresLibrary"
#define STR "Ljava/lang/String;"
#define SYNC "Lcom/quariria/ares/natives/OnSyncCompleteListener;"
#define RESPONSE "Lcom/quariria/ares/natives/OnResponseListener;"

/*
 * The Java class is looked up on every call: FindClass inside a native method uses the class
 * loader of AresNative, which under Robolectric is the sandbox's.
 */
static jclass lib_class(JNIEnv *env, jmethodID *mid, const char *name, const char *sig) {
    jclass cls = (*env)->FindClass(env, LIB_CLASS);
    if (cls == NULL) {
        return NULL;
    }
    *mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    return *mid == NULL ? NULL : cls;
}

#define FN(name) Java_com_quariria_ares_natives_AresNative_native_1##name

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass clazz, jstring config, jobject listener) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_init", "(" STR SYNC ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, config, listener);
    }
}

JNIEXPORT jstring JNICALL FN(sdk_1version)(JNIEnv *env, jclass clazz) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_sdk_version", "()" STR);
    return cls == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, mid);
}

JNIEXPORT void JNICALL FN(add_1record)(JNIEnv *env, jclass clazz, jstring data, jint type, jstring msgId) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_add_record", "(" STR "I" STR ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, data, type, msgId);
    }
}

JNIEXPORT void JNICALL FN(set_1value)(JNIEnv *env, jclass clazz, jstring name, jstring value) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_set_value", "(" STR STR ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, name, value);
    }
}

JNIEXPORT void JNICALL FN(update)(JNIEnv *env, jclass clazz, jstring guid, jstring uploadUrl,
        jstring vehicleStatusUrl, jstring strategyUrl) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_update", "(" STR STR STR STR ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, guid, uploadUrl, vehicleStatusUrl, strategyUrl);
    }
}

JNIEXPORT void JNICALL FN(set_1proxy)(JNIEnv *env, jclass clazz, jstring host, jstring port) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_set_proxy", "(" STR STR ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, host, port);
    }
}

JNIEXPORT void JNICALL FN(execute)(JNIEnv *env, jclass clazz, jstring tag, jstring url, jstring request,
        jobject listener) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_execute", "(" STR STR STR RESPONSE ")V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, tag, url, request, listener);
    }
}

JNIEXPORT jstring JNICALL FN(autoconfig_1server)(JNIEnv *env, jclass clazz) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_autoconfig_server", "()" STR);
    return cls == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, mid);
}

JNIEXPORT void JNICALL FN(reload_1configuration)(JNIEnv *env, jclass clazz) {
    jmethodID mid;
    jclass cls = lib_class(env, &mid, "native_reload_configuration", "()V");
    if (cls != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid);
    }
}
