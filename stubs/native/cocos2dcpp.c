/*
 * Stand-in for the game's native side (libcocos2dcpp.so, the game's C++ in the real app).
 * It implements the callbacks that AppActivity declares native and reports what the game
 * received: a line on stderr and, as the game's logging does, a line in the log (tag cocos2dcpp).
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *callback, jint type) {
    char line[64];
    snprintf(line, sizeof line, "%s(%d)", callback, (int) type);
    fprintf(stderr, "cocos2dcpp: %s\n", line);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_breastcat_AppActivity_cbShare(JNIEnv *env, jclass cls, jint type) {
    report(env, "cbShare", type);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_breastcat_AppActivity_cbReview(JNIEnv *env, jclass cls, jint type) {
    report(env, "cbReview", type);
}
