/*
 * Receives each captured frame; UsbCameraClient reuses one bitmap for all frames.
 */
package dma.xch.hmi.api.callback;

import android.graphics.Bitmap;

public interface UseCameraCallBack {
	public void preview(Bitmap bitmap);	//相机预览图像回调
}
