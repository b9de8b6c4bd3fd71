/*
 * Static native bridge to libgpios for writing and reading single GPIO pins by board type.
 */
package jni;

import android.util.Log;

// I/O口读写功能
 
public class JniGpios
{
	
	static 
	{
		try {
			System.loadLibrary("gpios");
			Log.i("JIN", "Trying to load libgpios.so");
		} catch (UnsatisfiedLinkError ule) {
			// Only logged, so the native methods then throw UnsatisfiedLinkError.
			Log.e("JIN", "WARNING:could not load libgpios.so");
		}
	}
	
	// 写GPIO（板型，引脚，端口值）
	public static native int setGpioState(int hmiType, int pin, int state);

	// 读GPIO （板型，引脚）
	public static native int getGpioState(int hmiType, int pin);
	
}
