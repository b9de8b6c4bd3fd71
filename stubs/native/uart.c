/*
 * Stand-in for the board's libuart.so (jni.JniUart): real termios I/O on the given serial device,
 * with only the members that the Java code calls. A /dev/ path is looked up under HMI_DEV_DIR
 * when that is set (devpath.h), so a pseudo-terminal can stand in for /dev/ttySAC2.
 */
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <termios.h>
#include <unistd.h>

#include "devpath.h"

/* Indexed by HmiClient's BAUD_RATE_ codes. */
static const speed_t speeds[] = {B1200, B2400, B4800, B9600, B19200, B38400, B57600, B115200, B230400, B921600};

JNIEXPORT jint JNICALL Java_jni_JniUart_openUart(JNIEnv *env, jclass cls, jstring devName)
{
	char path[4096];
	const char *name = (*env)->GetStringUTFChars(env, devName, NULL);
	hmi_dev_path(name, path, sizeof(path));
	(*env)->ReleaseStringUTFChars(env, devName, name);
	return open(path, O_RDWR | O_NOCTTY);
}

JNIEXPORT void JNICALL Java_jni_JniUart_closeUart(JNIEnv *env, jclass cls, jint fd)
{
	close(fd);
}

/* nSpeed, nStop and nVEvent (parity) take HmiClient's codes, nBits the count of data bits. */
JNIEXPORT jint JNICALL Java_jni_JniUart_setUart(JNIEnv *env, jclass cls, jint fd, jint nSpeed, jint nBits,
		jint nStop, jint nVEvent, jint nVTime, jint nVMin)
{
	struct termios tio;
	if (nSpeed < 0 || nSpeed >= (jint) (sizeof(speeds) / sizeof(speeds[0])) || tcgetattr(fd, &tio) != 0)
		return 1;
	cfmakeraw(&tio);
	cfsetispeed(&tio, speeds[nSpeed]);
	cfsetospeed(&tio, speeds[nSpeed]);
	tio.c_cflag &= ~(CSIZE | CSTOPB | PARENB | PARODD);
	tio.c_cflag |= CLOCAL | CREAD;
	tio.c_cflag |= nBits == 5 ? CS5 : nBits == 6 ? CS6 : nBits == 7 ? CS7 : CS8;
	if (nStop != 0)
		tio.c_cflag |= CSTOPB;
	if (nVEvent == 1)
		tio.c_cflag |= PARENB | PARODD;
	else if (nVEvent == 2)
		tio.c_cflag |= PARENB;
	tio.c_cc[VTIME] = nVTime;
	tio.c_cc[VMIN] = nVMin;
	return tcsetattr(fd, TCSANOW, &tio) == 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_jni_JniUart_sendMsgUart(JNIEnv *env, jclass cls, jint fd, jstring data)
{
	const char *s = (*env)->GetStringUTFChars(env, data, NULL);
	jint n = write(fd, s, strlen(s));
	(*env)->ReleaseStringUTFChars(env, data, s);
	return n;
}

JNIEXPORT jint JNICALL Java_jni_JniUart_sendMsgUartByte(JNIEnv *env, jclass cls, jint fd, jbyteArray cmd,
		jint nNeedBytes)
{
	jbyte *b = (*env)->GetByteArrayElements(env, cmd, NULL);
	jint n = write(fd, b, nNeedBytes);
	(*env)->ReleaseByteArrayElements(env, cmd, b, JNI_ABORT);
	return n;
}

/* Waits up to 100 ms for data, so that the receive thread can see that it is to stop. Returns
 * what was read (empty when nothing came), or null when the port is closed. */
static jbyteArray receive(JNIEnv *env, int fd)
{
	char buf[1024];
	struct pollfd pfd = {fd, POLLIN, 0};
	int n = 0;
	if (poll(&pfd, 1, 100) > 0) {
		if (pfd.revents & (POLLNVAL | POLLERR))
			return NULL;
		n = read(fd, buf, sizeof(buf));
		if (n < 0)
			return NULL;
	}
	jbyteArray out = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) buf);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_jni_JniUart_receiveMsgUartBytes(JNIEnv *env, jclass cls, jint fd)
{
	return receive(env, fd);
}

JNIEXPORT jbyteArray JNICALL Java_jni_JniUart_receiveMsgUartBytes1(JNIEnv *env, jclass cls, jint fd)
{
	return receive(env, fd);
}

JNIEXPORT jbyteArray JNICALL Java_jni_JniUart_receiveMsgUartBytes2(JNIEnv *env, jclass cls, jint fd)
{
	return receive(env, fd);
}

JNIEXPORT jbyteArray JNICALL Java_jni_JniUart_receiveMsgUartBytes3(JNIEnv *env, jclass cls, jint fd)
{
	return receive(env, fd);
}
