/*
 * Stand-in for the board's libbuzzer.so (jni.JniBuzzer): keeps the buzzer's state as the device
 * would, 1 while it sounds and 0 when it is off.
 */
#include <jni.h>

static int on;

JNIEXPORT jint JNICALL Java_jni_JniBuzzer_openBuzzer(JNIEnv *env, jclass cls, jint hmiType)
{
	on = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_JniBuzzer_closeBuzzer(JNIEnv *env, jclass cls, jint hmiType)
{
	on = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_JniBuzzer_statusBuzzer(JNIEnv *env, jclass cls, jint hmiType)
{
	return on;
}
