/*
 * Stand-in for the board's libbacklight.so (jni.JniBacklight): keeps the PWM level that the
 * panel's backlight driver would hold (0 to 255). Returns 1 for a failed set.
 */
#include <jni.h>

static int level = 255;

JNIEXPORT jint JNICALL Java_jni_JniBacklight_setBacklight(JNIEnv *env, jclass cls, jint hmiType, jint bright)
{
	if (bright < 0 || bright > 255)
		return 1;
	level = bright;
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_JniBacklight_getBacklight(JNIEnv *env, jclass cls, jint hmiType)
{
	return level;
}
