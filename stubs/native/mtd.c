/*
 * Stand-in for the board's libmtd.so (jni.JniMtd): the unique-ID data partition is kept in the
 * file that the environment variable HMI_MTD_FILE names.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_jni_JniMtd_openMtd(JNIEnv *env, jclass cls)
{
	const char *file = getenv("HMI_MTD_FILE");
	return file == NULL ? -1 : open(file, O_RDWR | O_CREAT, 0600);
}

JNIEXPORT void JNICALL Java_jni_JniMtd_closeMtd(JNIEnv *env, jclass cls, jint fd)
{
	close(fd);
}

/* Writes data_len bytes of data at the start of the partition; returns the count written. */
JNIEXPORT jint JNICALL Java_jni_JniMtd_write(JNIEnv *env, jclass cls, jint fd, jstring data, jint data_len)
{
	const char *s = (*env)->GetStringUTFChars(env, data, NULL);
	int len = strlen(s) < (size_t) data_len ? (int) strlen(s) : data_len;
	jint n = pwrite(fd, s, len, 0);
	(*env)->ReleaseStringUTFChars(env, data, s);
	return n;
}

/* Reads up to size bytes from the start of the partition, as text. */
JNIEXPORT jstring JNICALL Java_jni_JniMtd_read(JNIEnv *env, jclass cls, jint fd, jint size)
{
	char *buf = calloc(size + 1, 1);
	if (buf == NULL || pread(fd, buf, size, 0) < 0) {
		free(buf);
		return NULL;
	}
	jstring s = (*env)->NewStringUTF(env, buf);
	free(buf);
	return s;
}
