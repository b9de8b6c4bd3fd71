/*
 * Static native bridge to libtemp: open starts temperature reading for a board type, receiveTEMP
 * returns the data as a String, and close takes no handle.
 */
package jni;

import android.util.Log;

//温度传感器
public class Linuxc {

    static 
	{
		try {
			System.loadLibrary("temp");
			Log.i("JIN", "Trying to load libtemp.so");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("JIN", "WARNING:could not load libtemp.so");
		}
	}
	
	//开始温度检测
	public static native int open(int hmiType);
	//停止温度检测
	public static native void close();
	// 接收温度数据
	public static native String receiveTEMP();
}
