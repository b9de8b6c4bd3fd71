/*
 * Stand-in for the board's libtemp.so (jni.Linuxc): the temperature sensor's reading is the text
 * of the file that the environment variable HMI_TEMP_FILE names.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int temp_fd = -1;

JNIEXPORT jint JNICALL Java_jni_Linuxc_open(JNIEnv *env, jclass cls, jint hmiType)
{
	const char *file = getenv("HMI_TEMP_FILE");
	if (temp_fd < 0 && file != NULL)
		temp_fd = open(file, O_RDONLY);
	return temp_fd;
}

JNIEXPORT void JNICALL Java_jni_Linuxc_close(JNIEnv *env, jclass cls)
{
	if (temp_fd >= 0)
		close(temp_fd);
	temp_fd = -1;
}

/* The current reading, without its line end; null when the sensor is not open. */
JNIEXPORT jstring JNICALL Java_jni_Linuxc_receiveTEMP(JNIEnv *env, jclass cls)
{
	char buf[64];
	int n = temp_fd < 0 ? -1 : pread(temp_fd, buf, sizeof(buf) - 1, 0);
	if (n < 0)
		return NULL;
	buf[n] = 0;
	buf[strcspn(buf, "\r\n")] = 0;
	return (*env)->NewStringUTF(env, buf);
}
