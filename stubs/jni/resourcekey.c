/*
 * Stand-in for the native library behind ResourceLoader.rttrtO3(), which the source lacks. Its key
 * leaves CipherUtil.xorStreamCipher's input as it is: every key byte after the first ten is 0 (written as
 * modified UTF-8's 0xC0 0x80), so the data files ship readable in res/raw.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dalrodex_jianrpg2_resource_ResourceLoader_rttrtO3(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, "0123456789\xC0\x80");
}
