/*
 * Native USB camera bridge to open a camera, start or stop capture, and copy frames into a Bitmap.
 */
package jni;

import android.graphics.Bitmap;

public class JniCamera 
{
	 static 
	 {
	        // This load is not caught, so a missing library makes class initialization fail.
	        System.loadLibrary("UsbCamJni");
	 }
	 	
    //打开摄像头
	public static native int openCamera(int num);
	
	//开始图像采集
	public static native void processCamera();
	
	//停止图像采集
	public static native void stopCamera();
	
	//摄像头得到数据
	public static native void pixeltobmp(Bitmap  bitmap);


}
