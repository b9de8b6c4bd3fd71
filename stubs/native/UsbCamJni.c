/*
 * Stand-in for the board's libUsbCamJni.so (jni.JniCamera): /dev/videoN (looked up under
 * HMI_DEV_DIR, devpath.h) is a file holding one raw 640x480 frame of RGB24 pixels, which each
 * capture reads and pixeltobmp writes into the Bitmap.
 */
#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

#include "devpath.h"

#define WIDTH 640
#define HEIGHT 480

static int cam_fd = -1;
static unsigned char frame[WIDTH * HEIGHT * 3];

JNIEXPORT jint JNICALL Java_jni_JniCamera_openCamera(JNIEnv *env, jclass cls, jint num)
{
	char name[32], path[4096];
	snprintf(name, sizeof(name), "/dev/video%d", num);
	hmi_dev_path(name, path, sizeof(path));
	if (cam_fd >= 0)
		close(cam_fd);
	cam_fd = open(path, O_RDONLY);
	return cam_fd;
}

JNIEXPORT void JNICALL Java_jni_JniCamera_processCamera(JNIEnv *env, jclass cls)
{
	if (cam_fd >= 0)
		pread(cam_fd, frame, sizeof(frame), 0);
	usleep(30000);
}

JNIEXPORT void JNICALL Java_jni_JniCamera_stopCamera(JNIEnv *env, jclass cls)
{
	if (cam_fd >= 0)
		close(cam_fd);
	cam_fd = -1;
}

JNIEXPORT void JNICALL Java_jni_JniCamera_pixeltobmp(JNIEnv *env, jclass cls, jobject bitmap)
{
	jintArray pixels = (*env)->NewIntArray(env, WIDTH * HEIGHT);
	jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (int i = 0; i < WIDTH * HEIGHT; i++)
		p[i] = (jint) (0xff000000u | frame[3 * i] << 16 | frame[3 * i + 1] << 8 | frame[3 * i + 2]);
	(*env)->ReleaseIntArrayElements(env, pixels, p, 0);
	jclass bmp = (*env)->GetObjectClass(env, bitmap);
	jmethodID setPixels = (*env)->GetMethodID(env, bmp, "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
	(*env)->DeleteLocalRef(env, pixels);
}
