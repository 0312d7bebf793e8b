/*
 * Stand-in for libmonprnjni, the PAX terminal's printer JNI library (not served by any registry),
 * behind pax.util.MonPrinter. Only the natives that the app's print path (BaiFuPrinter through
 * com.pax.api.PrintManager) calls: PrnInit, PrnFontSet, PrnStrGB and PrnStart, passed to the
 * printer API of the libpaxapi stand-in. What is printed goes to the file that the Java stand-in
 * stubs.DeviceOut names for the device "pax-printer".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "paxapi.h"

JNIEXPORT jbyte JNICALL
Java_pax_util_MonPrinter_PrnInit(JNIEnv *env, jclass cls)
{
    return (jbyte) PrnInit();
}

/* The stand-in prints text only; the font size changes none of its bytes. */
JNIEXPORT void JNICALL
Java_pax_util_MonPrinter_PrnFontSet(JNIEnv *env, jclass cls, jbyte asciiMode, jbyte hzMode)
{
}

/* str is NUL-terminated GB2312 text. */
JNIEXPORT jbyte JNICALL
Java_pax_util_MonPrinter_PrnStrGB(JNIEnv *env, jclass cls, jbyteArray str)
{
    jsize n = (*env)->GetArrayLength(env, str);
    char *text = malloc((size_t) n + 1);
    if (text == NULL)
        return 1;
    (*env)->GetByteArrayRegion(env, str, 0, n, (jbyte *) text);
    text[n] = '\0';
    jbyte ret = (jbyte) PrnStr(text);
    free(text);
    return ret;
}

JNIEXPORT jbyte JNICALL
Java_pax_util_MonPrinter_PrnStart(JNIEnv *env, jclass cls)
{
    jclass out = (*env)->FindClass(env, "stubs/DeviceOut");
    if (out == NULL)
        return 1;
    jmethodID path = (*env)->GetStaticMethodID(env, out, "path", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (jstring) (*env)->CallStaticObjectMethod(env, out, path, (*env)->NewStringUTF(env, "pax-printer"));
    if ((*env)->ExceptionCheck(env))
        return 1;
    const char *cpath = (*env)->GetStringUTFChars(env, p, NULL);
    jbyte ret = (jbyte) PrnStart(cpath);
    (*env)->ReleaseStringUTFChars(env, p, cpath);
    return ret;
}
