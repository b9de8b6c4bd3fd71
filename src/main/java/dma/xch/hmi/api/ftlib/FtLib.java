package dma.xch.hmi.api.ftlib;

import android.content.Context;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import dma.xch.hmi.api.ShareData;
import dma.xch.hmi.api.callback.FtDataCallBack;

/**
 * Singleton over FTDI's D2XX driver: opens the first FTDI USB serial device and hands what it
 * reads to FtDataCallBack.
 */
public class FtLib {
	private static final String TAG = "FtLib";
	private static FtLib instance = null;
	private D2xxManager ftD2xx;
	private FT_Device ftDev;
	private Context context;
	private FtDataCallBack mc;
	private boolean isRead = false;

	/**
	 * Created lazily; every caller shares one device and one callback.
	 */
	public static FtLib getInstance() {
		if (instance == null) {
			instance = new FtLib();
		}
		return instance;
	}

	/**
	 * Must run before the other calls. Calling it again replaces the callback.
	 */
	public boolean initFtlib(Context context, FtDataCallBack mc) {
		this.context = context;
		this.mc = mc;
		try {
			ftD2xx = D2xxManager.getInstance(context);
			return true;
		} catch (D2xxManager.D2xxException e) {
			Log.e(TAG, "D2xx init fail: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the number of FTDI devices attached, or -1 before initFtlib.
	 */
	public int createDeviceList() {
		if (ftD2xx == null) {
			return -1;
		}
		return ftD2xx.createDeviceInfoList(context);
	}

	/**
	 * Opens the first device and starts reading from it. Returns 0 when open, -1 when there is no
	 * device and -2 when it cannot be opened.
	 */
	public int connectFt() {
		// Zero devices, or -1 before initFtlib, both end in -1.
		if (createDeviceList() <= 0) {
			return -1;
		}
		// Any device already open is closed first, which also stops its read thread.
		disConnectFt();
		// Always opens index 0, the first device listed.
		ftDev = ftD2xx.openByIndex(context, 0);
		if (ftDev == null || !ftDev.isOpen()) {
			return -2;
		}
		// Set before the thread starts, or its loop would exit at once.
		isRead = true;
		new ReadThread(ftDev).start();
		return 0;
	}

	/**
	 * Returns 0 when the settings are taken, -1 when no device is open and -2 when one is refused.
	 */
	public int setConfig(int nBaud, byte ucDataBit, byte ucStopBit, byte ucParity, short ucFlowCtrl) {
		if (ftDev == null || !ftDev.isOpen()) {
			return -1;
		}
		// The settings stop at the first one the device refuses.
		if (!ftDev.setBaudRate(nBaud) || !ftDev.setDataCharacteristics(ucDataBit, ucStopBit, ucParity)
				|| !ftDev.setFlowControl(ucFlowCtrl, (byte) 0x0b, (byte) 0x0d)) {
			return -2;
		}
		return 0;
	}

	/**
	 * Returns the number of bytes written, or -1 when no device is open.
	 */
	public int SendMessage(byte[] sendbyte, int len) {
		if (ftDev == null || !ftDev.isOpen()) {
			return -1;
		}
		return ftDev.write(sendbyte, len);
	}

	public void disConnectFt() {
		// Cleared first so the read thread leaves its loop.
		isRead = false;
		if (ftDev != null) {
			ftDev.close();
			ftDev = null;
		}
	}

	class ReadThread extends Thread {
		private final FT_Device dev;

		ReadThread(FT_Device dev) {
			this.dev = dev;
		}

		@Override
		public void run() {
			byte[] buf = new byte[512];
			// The loop ends on disConnectFt or when the device closes.
			while (isRead && dev.isOpen()) {
				// Reads at most 512 bytes of what is queued: with 700 queued, 512 are read now and
				// 188 on the next pass.
				int len = Math.min(dev.getQueueStatus(), buf.length);
				if (len > 0) {
					len = dev.read(buf, len);
					if (len > 0 && mc != null) {
						// The same buf goes to every call; only its first len bytes are new.
						mc.FtData(len, buf);
					}
				} else {
					// Sleeps 10 ms when nothing is queued, so the loop does not spin.
					ShareData.delay(10);
				}
			}
		}
	}
}
