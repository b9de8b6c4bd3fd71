/*
 * Stand-in for FTDI's Android D2XX driver (com.ftdi.j2xx), which no registry serves. It holds only
 * the members that dma.xch.hmi.api.ftlib.FtLib calls. Devices are the USB devices that Android's
 * UsbManager lists with FTDI's vendor id 0x0403.
 */
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
	public static final int FTDI_VENDOR_ID = 0x0403;

	public static class D2xxException extends Exception {
		public D2xxException(String msg) {
			super(msg);
		}
	}

	private static D2xxManager instance;
	private final List<UsbDevice> devices = new ArrayList<>();

	private D2xxManager() {
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
		if (context == null) {
			throw new D2xxException("no context");
		}
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	/** Lists the attached FTDI devices again and returns how many there are. */
	public synchronized int createDeviceInfoList(Context context) {
		devices.clear();
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager != null) {
			for (UsbDevice device : usbManager.getDeviceList().values()) {
				if (device.getVendorId() == FTDI_VENDOR_ID) {
					devices.add(device);
				}
			}
		}
		return devices.size();
	}

	/** Opens the device at index of the last list; null when there is none. */
	public synchronized FT_Device openByIndex(Context context, int index) {
		if (index < 0 || index >= devices.size()) {
			return null;
		}
		// The returned device is not tied to the listed USB device, unlike FTDI's driver.
		return new FT_Device();
	}
}
