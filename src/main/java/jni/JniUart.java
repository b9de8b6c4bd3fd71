/*
 * Static native bridge to libuart for serial ports. openUart returns an int descriptor that
 * setUart, the send methods, most receive methods and closeUart take as fd, so a port must be
 * opened first. Received data comes back as a String, a byte array or an int, depending on the
 * variant.
 */
package jni;

import android.util.Log;

// 串口管理
 
public class JniUart
{
	static 
	{
		try {
			System.loadLibrary("uart");
			Log.i("JIN", "Trying to load libuart.so");
		} catch (UnsatisfiedLinkError ule) {
			// Only logged, so native calls then throw UnsatisfiedLinkError.
			Log.e("JIN", "WARNING:could not load libuart.so");
		}
	}
   // 打开串口
    public static native int openUart(String devName);
	
	// 关闭串口
	public static native void closeUart(int fd);
	
	// 设置串口波特率及数据位和停止位、校验位(奇偶校验)
	public static native int setUart(int fd, int nSpeed,int nBits,int nStop,int nVEvent,int nVTime,int nVMin);
	
	// 发送16进制消息
	public static native int sendMsgUartHex(int fd,String data,int nBytes);
	
	// 接收16进制消息
	public static native String receiveMsgUartHex(int fd);
	// 接收16进制消息
	public static native String receiveMsgUartHex1(int fd);
	// 接收16进制消息
	public static native String receiveMsgUartHex2(int fd);
	// 接收16进制消息
	public static native String receiveMsgUartHex3(int fd);
	
	public static native byte[]  receiveMsgUartBytes(int fd);
	public static native byte[]  receiveMsgUartBytes1(int fd);
	public static native byte[]  receiveMsgUartBytes2(int fd);
	public static native byte[]  receiveMsgUartBytes3(int fd);
	
	/**
	 * These take a caller-supplied array and nVMax but no fd, unlike the other receive calls.
	 */
	public static native int  receiveMsgUartByte(byte[] data, int nVMax);
	public static native int  receiveMsgUartByte1(byte[] data, int nVMax);
	public static native int  receiveMsgUartByte2(byte[] data, int nVMax);
	public static native int  receiveMsgUartByte3(byte[] data, int nVMax);
	
	// 发送字节数据
	public static native int sendMsgUartByte(int fd,byte[] cmd,int nNeedBytes);
	
	
    /**
     * Sends a String without an explicit byte count, unlike sendMsgUartHex.
     */
    public static native int sendMsgUart(int fd,String data);

}
