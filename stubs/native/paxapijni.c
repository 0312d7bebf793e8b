/*
 * Stand-in for libpaxapijni, the PAX terminal's system JNI library (not served by any registry),
 * behind pax.util.OsPaxApi. Only the natives that the app's print path calls: RpcClient opens and
 * closes its connection to the terminal services with open_rpc/close_rpc. The stand-in libraries
 * in this directory are those services, so the connection is local: open_rpc counts the open
 * connections and returns 0 (success); close_rpc takes one away.
 */
#include <jni.h>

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
