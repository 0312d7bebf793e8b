/*
 * Stand-in for libJniSerial, the serial-port library of the POS machines (not served by any
 * registry), which com.taltetro.cloud.pos.print.SerialPort loads. It opens the named tty at the
 * given speed in raw mode and hands back a java.io.FileDescriptor, as the device library does; a
 * pseudo-terminal can stand for the serial printer or pole display. IOCTLVIB (the printer status
 * the longfly machines poll) is answered with the count of bytes still queued for output on the
 * line: 0 when the printer has taken everything sent so far.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>

static speed_t to_speed(jint baud)
{
    switch (baud) {
    case 50: return B50;
    case 75: return B75;
    case 110: return B110;
    case 134: return B134;
    case 150: return B150;
    case 200: return B200;
    case 300: return B300;
    case 600: return B600;
    case 1200: return B1200;
    case 1800: return B1800;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 500000: return B500000;
    case 576000: return B576000;
    case 921600: return B921600;
    case 1000000: return B1000000;
    case 1152000: return B1152000;
    case 1500000: return B1500000;
    case 2000000: return B2000000;
    default: return (speed_t) -1;
    }
}

/* The descriptor of this SerialPort's mFd, or -1. */
static int port_fd(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fdField = (*env)->GetFieldID(env, cls, "mFd", "Ljava/io/FileDescriptor;");
    jobject fdObj = (*env)->GetObjectField(env, thiz, fdField);
    if (fdObj == NULL)
        return -1;
    jclass fdCls = (*env)->FindClass(env, "java/io/FileDescriptor");
    return (*env)->GetIntField(env, fdObj, (*env)->GetFieldID(env, fdCls, "fd", "I"));
}

/* Returns null when the speed is not a serial speed or the device cannot be opened or set up. */
JNIEXPORT jobject JNICALL
Java_com_taltetro_cloud_pos_print_SerialPort_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags)
{
    speed_t speed = to_speed(baudrate);
    if (speed == (speed_t) -1)
        return NULL;

    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0)
        return NULL;

    struct termios cfg;
    if (tcgetattr(fd, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }

    jclass fdCls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fdObj = (*env)->NewObject(env, fdCls, (*env)->GetMethodID(env, fdCls, "<init>", "()V"));
    (*env)->SetIntField(env, fdObj, (*env)->GetFieldID(env, fdCls, "fd", "I"), fd);
    return fdObj;
}

JNIEXPORT void JNICALL
Java_com_taltetro_cloud_pos_print_SerialPort_close(JNIEnv *env, jobject thiz)
{
    int fd = port_fd(env, thiz);
    if (fd >= 0)
        close(fd);
}

JNIEXPORT jint JNICALL
Java_com_taltetro_cloud_pos_print_SerialPort_IOCTLVIB(JNIEnv *env, jobject thiz, jint cmd)
{
    int queued = 0;
    int fd = port_fd(env, thiz);
    if (fd < 0 || ioctl(fd, TIOCOUTQ, &queued) != 0)
        return -1;
    return queued;
}
