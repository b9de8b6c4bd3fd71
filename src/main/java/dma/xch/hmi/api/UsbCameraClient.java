/*
 * Finds USB video devices by listing fixed sysfs folders with a shell command, then opens one
 * through JniCamera and streams its frames. getCameraCount fills the device list and videoNumbers.
 * initCamera opens a camera by its 1-based position in videoNumbers, stores the callback and
 * starts StartThread. That thread repeatedly captures into one shared 640x480 bitmap and passes it
 * to preview. Disconnect stops the loop before it stops the native camera.
 */
package dma.xch.hmi.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import dma.xch.hmi.api.callback.UseCameraCallBack;

import jni.JniCamera;

public class UsbCameraClient extends Activity{
	private static UsbCameraClient instance=null;
	public static UseCameraCallBack mUsbcamera;
	private static final String TAG = "UsbCameraClient";
	private static Bitmap bitmap;
	public int cameracount = 0;//计算可用的摄像头的个数
	//get the only instance of UsbCameraClient
	public static UsbCameraClient getInstance(){
		if(instance==null){
			instance=new UsbCameraClient();
		}
		return instance;
	}
	//usb 摄像头设备路径（两组设备）
	String [] paths= {
			"ls -l /sys/devices/platform/nxp-ehci/usb1/1-1/1-1.2/1-1.2\\:1.0/video4linux/",
			"ls -l /sys/devices/platform/nxp-ehci/usb1/1-1/1-1.3/1-1.3\\:1.0/video4linux/"
			
	};
	//hmiType 为 2、5 时使用的设备路径
	String [] paths_imx= {
			"ls -l /sys/devices/soc0/soc.0/2100000.aips-bus/2184200.usb/ci_hdrc.1/usb1/1-1/1-1.3/1-1.3:1.0/video4linux/",
			"ls -l /sys/devices/soc0/soc.0/2100000.aips-bus/2184200.usb/ci_hdrc.1/usb1/1-1/1-1.2/1-1.2:1.0/video4linux/"
	};
	public int getCameraCount(int hmiType) {
		
		devices = new Vector<>();
		// An hmiType of 2 or 5 uses the paths_imx folders; any other value uses paths.
		if (hmiType == 2 || hmiType == 5) {
			for (int i = 0; i < paths_imx.length; i++) {
				getDevInfo(paths_imx[i]);//获取camera设备及个数
			}
		}else{
			for (int i = 0; i < paths.length; i++) {
				getDevInfo(paths[i]);//获取camera设备及个数
			}
		}
		Log.e(TAG, "co=="+devices.size());
		return devices.size();
	}
	Vector<String> devices = null;
	private ArrayList<Integer> videoNumbers = new ArrayList<>();
	public String[] getDevInfo(String path) {
		 int co =0;
		 int p = 0;
		String arr[] = new String[20];
		final ShellUtils.CommandResult commandResult = ShellUtils.execCommand(path, false);
			if(commandResult.result == 0){	
				if(commandResult.successMsg.equals("")){
					 	return  null;
				 } else { 				 
					 	final String[] split = commandResult.successMsg.split(",");
					    for(int i=0; i < split.length ;i++){
							// p must be above 0, so a piece that starts with "video" is skipped.
							// For a piece ending in "video1" the name is video1, the number parsed
							// after those five letters is 1, and /dev/video1 is added.
							p = split[i].indexOf("video");
							 Log.e("", split[i]);
							 if (p>0) {		
								 arr[co] = split[i].substring(p);
								 videoNumbers.add(Integer.parseInt(split[i].substring(p+5)));//add number
								 Log.e("", "============"+Integer.parseInt(split[i].substring(p+5)));
								 co++;			
								 devices.add("/dev/"+arr[co - 1]);
							 }
						}
			// Returns every device collected since getCameraCount reset the list, not only this
			// path's devices.
			return devices.toArray(new String[devices.size()]);//String array
			}
			}else{
				 return null;
			}
	}
	/**
	 * 初始化摄像头
	 * @param cb 回调接口
	 * @param num 1 表示摄像头1
	 * */
	public boolean initCamera(UseCameraCallBack cb, int num) {
		// A num of 1 opens videoNumbers.get(0). A num out of range, or openCamera returning -1,
		// gives false.
		if (num>0 && num<=videoNumbers.size()) {
			int ret = JniCamera.openCamera(videoNumbers.get(num-1));
			if(ret!=-1){
				// The bitmap is static and created only once, and every frame overwrites it.
				if(bitmap==null) {
					bitmap =Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
				}
				mUsbcamera = cb;
	            instance.Open();
	            return true;
			}
        	return false;	    	
	    }else {
			return false;
		}
	}
	volatile boolean isconnect	=false;
	public void Open(){
    	isconnect = true;
    		new StartThread().start();
    }
    class StartThread extends 	Thread {
        		@Override
        		public void run() {
        			// preview runs on this thread, not the UI thread, and gets the same bitmap
        			// each frame.
        			while(isconnect){
        				JniCamera.processCamera();
        				JniCamera.pixeltobmp(bitmap);
        				mUsbcamera.preview(bitmap);
        			}       						
        		}
    }	
    public void Disconnect(){
    	if(instance!=null) {
    		isconnect = false;
    		// Clearing isconnect and then waiting 100 ms lets the capture loop exit before
    		// stopCamera runs.
    		ShareData.delay(100);
    		JniCamera.stopCamera();
		}
    }
    public void disDestroy(){
    	if(instance!=null){
    		instance=null;
    	}
    }
}
