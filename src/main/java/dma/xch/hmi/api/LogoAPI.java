/*
 * Copies a chosen file to /data/local/bootanimation.zip through FileUtil.
 */
package dma.xch.hmi.api;

import android.content.Context;

public class LogoAPI {
	private FileUtil mFileUtil = null;
	
	public LogoAPI()
	{
		mFileUtil = new FileUtil();
	}
	/**
	 * 将logo文件复制到 /data/local/bootanimation.zip
	 * @param directory logo图片路径
	 * @param fileName		logo图片名字
	 * */
	public boolean setSystemLogo(Context context,String directory,String fileName)	{
		// directory and fileName are joined as they are, so directory must end with a slash.
		return mFileUtil.copyFile(directory+fileName, "/data/local/bootanimation.zip");
	}
}
