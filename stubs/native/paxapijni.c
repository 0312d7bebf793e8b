/*
 * Stand-in for libpaxapijni, the PAX terminal's system JNI library (not served by any registry),
 * behind pax.util.OsPaxApi. Only the natives that the app's jobs call:
 * - RpcClient opens and closes its connection to the terminal services with open_rpc/close_rpc.
 *   The stand-in libraries in this directory are those services, so the connection is local:
 *   open_rpc counts the open connections and returns 0 (success); close_rpc takes one away.
 * - The member-card reader (com.pax.baselib.card.CardPoller: stripe, IC and contactless in turn).
 *   A card swiped through the stripe reader is the file that stubs.DeviceOut names for the device
 *   "pax-msr-card": its lines are tracks 1, 2 and 3 (an empty line = a track that did not read).
 *   MagSwiped takes the file (a swipe is read once) and keeps its tracks for MagRead until
 *   MagReset; with no swipe it waits up to 100 ms for one, so that the app's polling loop (whose
 *   SystemClock pause a host such as Robolectric does not keep) does not spin. No IC or
 *   contactless card is ever presented: IccDetect answers -1 (no card), PiccDetect 1 (none in the
 *   field); PiccSetup keeps the parameters written ('W') and gives them back ('R').
 * - The beeper: BeepF appends "beep <frequency> <ms>" to the DeviceOut file "pax-beeper".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int connections;

JNIEXPORT jint JNICALL
Java_pax_util_OsPaxApi_open_1rpc(JNIEnv *env, jclass cls)
{
    connections++;
    return 0;
}

JNIEXPORT void JNICALL
Java_pax_util_OsPaxApi_close_1rpc(JNIEnv *env, jclass cls)
{
    if (connections > 0)
        connections--;
}

/* The DeviceOut path of the named device into buf; 0 on success. */
static int device_path(JNIEnv *env, const char *device, char *buf, size_t size)
{
    jclass out = (*env)->FindClass(env, "stubs/DeviceOut");
    if (out == NULL)
        return -1;
    jmethodID path = (*env)->GetStaticMethodID(env, out, "path", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (jstring) (*env)->CallStaticObjectMethod(env, out, path, (*env)->NewStringUTF(env, device));
    if ((*env)->ExceptionCheck(env))
        return -1;
    const char *cpath = (*env)->GetStringUTFChars(env, p, NULL);
    snprintf(buf, size, "%s", cpath);
    (*env)->ReleaseStringUTFChars(env, p, cpath);
    return 0;
}

/* ---- stripe reader ---- */

static char tracks[3][256];
static int swiped;

JNIEXPORT void JNICALL
Java_pax_util_OsPaxApi_MagOpen(JNIEnv *env, jclass cls)
{
    swiped = 0;
}

JNIEXPORT void JNICALL
Java_pax_util_OsPaxApi_MagClose(JNIEnv *env, jclass cls)
{
    swiped = 0;
}

JNIEXPORT void JNICALL
Java_pax_util_OsPaxApi_MagReset(JNIEnv *env, jclass cls)
{
    swiped = 0;
}

/* Reads the swiped card's file into tracks and deletes it; 1 when there was one. */
static int take_card(const char *path)
{
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    for (int i = 0; i < 3; i++) {
        if (fgets(tracks[i], sizeof tracks[i], f) == NULL)
            tracks[i][0] = '\0';
        tracks[i][strcspn(tracks[i], "\r\n")] = '\0';
    }
    fclose(f);
    unlink(path);
    return 1;
}

/* 0: a card was swiped; 0xFF: none. */
JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_MagSwiped(JNIEnv *env, jclass cls)
{
    char path[4096];
    if (!swiped && device_path(env, "pax-msr-card", path, sizeof path) == 0)
        for (int wait = 0; wait < 5 && !(swiped = take_card(path)); wait++)
            usleep(20000);
    return swiped ? 0 : (jbyte) 0xFF;
}

/* Copies the swiped tracks; bits 0-2 of the result tell which tracks read. */
JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_MagRead(JNIEnv *env, jclass cls, jbyteArray track1, jbyteArray track2, jbyteArray track3)
{
    jbyteArray out[3] = { track1, track2, track3 };
    jbyte flag = 0;
    for (int i = 0; swiped && i < 3; i++) {
        jsize n = (jsize) strlen(tracks[i]);
        if (n == 0 || out[i] == NULL)
            continue;
        if (n > (*env)->GetArrayLength(env, out[i]))
            n = (*env)->GetArrayLength(env, out[i]);
        (*env)->SetByteArrayRegion(env, out[i], 0, n, (const jbyte *) tracks[i]);
        flag |= 1 << i;
    }
    return flag;
}

/* ---- IC and contactless readers: no card ---- */

JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_IccDetect(JNIEnv *env, jclass cls, jbyte slot)
{
    return -1;
}

static jbyte piccPara[64];

JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_PiccOpen(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_PiccSetup(JNIEnv *env, jclass cls, jbyte mode, jbyteArray para)
{
    jsize n = (*env)->GetArrayLength(env, para);
    if (n > (jsize) sizeof piccPara)
        n = sizeof piccPara;
    if (mode == 'W')
        (*env)->GetByteArrayRegion(env, para, 0, n, piccPara);
    else
        (*env)->SetByteArrayRegion(env, para, 0, n, piccPara);
    return 0;
}

JNIEXPORT jbyte JNICALL
Java_pax_util_OsPaxApi_PiccDetect(JNIEnv *env, jclass cls, jbyte mode, jbyteArray type, jbyteArray tag1,
                                  jbyteArray tag2, jbyteArray tag4)
{
    return 1;
}

/* ---- beeper ---- */

JNIEXPORT void JNICALL
Java_pax_util_OsPaxApi_BeepF(JNIEnv *env, jclass cls, jbyte freq, jint ms)
{
    char path[4096];
    if (device_path(env, "pax-beeper", path, sizeof path) != 0)
        return;
    FILE *f = fopen(path, "a");
    if (f != NULL) {
        fprintf(f, "beep %d %d\n", freq, (int) ms);
        fclose(f);
    }
}
