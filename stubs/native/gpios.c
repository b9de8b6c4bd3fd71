/*
 * Stand-in for the board's libgpios.so (jni.JniGpios): keeps each pin's level as the GPIO
 * controller would, for the 8 pins of each board type. Returns 1 for a failed set.
 */
#include <jni.h>

#define TYPES 16
#define PINS 8

static int levels[TYPES][PINS];

JNIEXPORT jint JNICALL Java_jni_JniGpios_setGpioState(JNIEnv *env, jclass cls, jint hmiType, jint pin, jint state)
{
	if (hmiType < 0 || hmiType >= TYPES || pin < 0 || pin >= PINS || (state != 0 && state != 1))
		return 1;
	levels[hmiType][pin] = state;
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_JniGpios_getGpioState(JNIEnv *env, jclass cls, jint hmiType, jint pin)
{
	if (hmiType < 0 || hmiType >= TYPES || pin < 0 || pin >= PINS)
		return -1;
	return levels[hmiType][pin];
}
