/*
 * Static native bridge to libbuzzer to switch the buzzer on or off and read its state.
 */
package jni;

import android.util.Log;

// 蜂鸣器管理
 
public class JniBuzzer
{
	static 
	{
		try {
			System.loadLibrary("buzzer");
			Log.i("JIN", "Trying to load libbuzzer.so");
		} catch (UnsatisfiedLinkError ule) {
			// Load failure is only logged, and the native calls then throw UnsatisfiedLinkError.
			Log.e("JIN", "WARNING:could not load libbuzzer.so");
		}
	}

	// 蜂鸣器开启
	public static native int openBuzzer(int hmiType);
	
	// 蜂鸣器关闭
	public static native int closeBuzzer(int hmiType);
	
	// 得到蜂鸣器工作状态
	public static native int statusBuzzer(int hmiType);
}
