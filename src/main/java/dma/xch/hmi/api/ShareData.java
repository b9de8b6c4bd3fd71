package dma.xch.hmi.api;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers shared by the API classes.
 */
public class ShareData {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt cuts the sleep short and is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Copies len chars of src from srcPos into dst from dstPos, keeping the low byte of each.
	 */
	public static void myCharToByte(char[] src, int srcPos, byte[] dst, int dstPos, int len) {
		for (int i = 0; i < len; i++) {
			// Only the low 8 bits survive the cast: char 0xE9 becomes byte -23.
			dst[dstPos + i] = (byte) src[srcPos + i];
		}
	}
}
