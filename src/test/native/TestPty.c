/*
 * Test helper, not part of the app: opens a pseudo-terminal pair so that a test can stand a
 * serial printer or pole display on its slave side and read, from the master, what the app
 * wrote. Used by src/test/java/com/taltetro/cloud/pos/print/Pty.java.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

/* Returns the master as a FileDescriptor and puts the slave's path in name[0]; null on failure.
 * The slave stays open here as well, so the master sees no hang-up between the app's jobs. */
JNIEXPORT jobject JNICALL
Java_com_taltetro_cloud_pos_print_Pty_open(JNIEnv *env, jclass cls, jobjectArray name)
{
    int m = posix_openpt(O_RDWR | O_NOCTTY);
    if (m < 0 || grantpt(m) != 0 || unlockpt(m) != 0)
        return NULL;
    const char *path = ptsname(m);
    int s = open(path, O_RDWR | O_NOCTTY);
    struct termios t;
    if (s < 0 || tcgetattr(s, &t) != 0)
        return NULL;
    cfmakeraw(&t);
    tcsetattr(s, TCSANOW, &t);
    (*env)->SetObjectArrayElement(env, name, 0, (*env)->NewStringUTF(env, path));
    jclass fdCls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fd = (*env)->NewObject(env, fdCls, (*env)->GetMethodID(env, fdCls, "<init>", "()V"));
    (*env)->SetIntField(env, fd, (*env)->GetFieldID(env, fdCls, "fd", "I"), m);
    return fd;
}

/* The speed the slave side is set to, in bits per second: 9600 or 115200, else -1. */
JNIEXPORT jint JNICALL
Java_com_taltetro_cloud_pos_print_Pty_speed(JNIEnv *env, jclass cls, jobject fd)
{
    struct termios t;
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
    if (tcgetattr((*env)->GetIntField(env, fd, field), &t) != 0)
        return -1;
    speed_t s = cfgetospeed(&t);
    return s == B9600 ? 9600 : s == B115200 ? 115200 : -1;
}
