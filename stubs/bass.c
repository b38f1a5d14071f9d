/*
 * Stand-in for libbass, the native game. It implements every native method of the activity shell,
 * reports each call through android.util.Log (tag "bass"), and once its data is ready does what the
 * game does then: it hides the splash screen.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *what, jstring arg)
{
    char msg[256];
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    snprintf(msg, sizeof msg, "%s%s%s", what, text ? " " : "", text ? text : "");
    if (text)
        (*env)->ReleaseStringUTFChars(env, arg, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "bass"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_selrorio_ss1_SPAActivity_initActivity(JNIEnv *env, jclass cls, jobject activity)
{
    say(env, "initActivity", NULL);
}

JNIEXPORT void JNICALL Java_com_selrorio_ss1_SPAActivity_adCallback(JNIEnv *env, jclass cls, jstring result)
{
    say(env, "adCallback", result);
}

JNIEXPORT void JNICALL Java_com_selrorio_GamesServices_onSignInStateChanged(JNIEnv *env, jclass cls)
{
    say(env, "onSignInStateChanged", NULL);
}

JNIEXPORT void JNICALL Java_com_selrorio_GamesServices_onSignOut(JNIEnv *env, jclass cls)
{
    say(env, "onSignOut", NULL);
}

JNIEXPORT void JNICALL Java_com_selrorio_SelrorioActivity_onDataReady(JNIEnv *env, jobject activity)
{
    say(env, "onDataReady", NULL);
    jclass cls = (*env)->GetObjectClass(env, activity);
    (*env)->CallVoidMethod(env, activity, (*env)->GetMethodID(env, cls, "hideSplashScreen", "()V"));
}
