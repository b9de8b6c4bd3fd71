/*
 * Static native bridge to libmtd for a data partition: openMtd returns an int handle that write,
 * read, setUart and closeMtd take as fd.
 */
package jni;

import android.util.Log;

// 唯一ID管理
 
public class JniMtd
{
	static 
	{
		try {
			System.loadLibrary("mtd");
			Log.i("JIN", "Trying to load libmtd.so");
		} catch (UnsatisfiedLinkError ule) {
			// Only logged, so native calls then throw UnsatisfiedLinkError.
			Log.e("JIN", "WARNING:could not load libmtd.so");
		}
	}
   // 打开数据分区
    public static native int openMtd();
	
	// 关闭数据分区
	public static native void closeMtd(int fd);
	
	// 写数据分区
	public static native int write(int fd, String data,int data_len);
	// 读数据分区
	public static native String read(int fd,int size);

	// 设置串口波特率及数据位和停止位
	public static native int setUart(int fd, int nBaudRate,int nBits,int nStop);

}
