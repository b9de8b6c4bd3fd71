/*
 * Stand-in for the board's libgpios.so (jni.JniGpios): keeps each pin's level as the GPIO
 * controller would, for the 8 pins of each port. Returns 1 for a failed set.
 */
#include <jni.h>

#define PORTS 16
#define PINS 8

static int levels[PORTS][PINS];

JNIEXPORT jint JNICALL Java_jni_JniGpios_setGpioState(JNIEnv *env, jclass cls, jint port, jint pin, jint state)
{
	if (port < 0 || port >= PORTS || pin < 0 || pin >= PINS || (state != 0 && state != 1))
		return 1;
	levels[port][pin] = state;
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_JniGpios_getGpioState(JNIEnv *env, jclass cls, jint port, jint pin)
{
	if (port < 0 || port >= PORTS || pin < 0 || pin >= PINS)
		return -1;
	return levels[port][pin];
}
