/*
 * Static native bridge to libbacklight for setting and reading backlight brightness.
 */
package jni;

import android.util.Log;

// 液晶屏背光管理

public class JniBacklight
{
	static
	{ 
		try 
		{
			System.loadLibrary("backlight");
			// Logged only after loadLibrary returns, so it marks a successful load.
			Log.i("JIN", "Trying to load libbacklight.so");
		} 
		catch (UnsatisfiedLinkError ule) {
			Log.e("JIN", "WARNING:could not load libbacklight.so");
		}
	}
	// 背光设置
	public static native int setBacklight(int hmiType, int bright);
	// 得到背光亮度
	public static native int getBacklight(int hmiType);
	
}
