/*
 * Runs as an AsyncTask loop that blocks in the native receive for its port, then converts the
 * bytes and calls back on that same background thread.
 */
package dma.xch.hmi.api.thread;

import android.os.AsyncTask;

import dma.xch.hmi.api.callback.UartDataCallBack;

import jni.JniUart;

/**
 * Reads one serial port slot through JniUart while isFlag is set and hands each chunk to the
 * callback, one char per byte.
 */
public class UartReceiveThread extends AsyncTask<Void, Void, Void> {
	/**
	 * Public so another thread can set it false; the loop stops after the receive in progress
	 * returns.
	 */
	public boolean isFlag = true;
	private final int portnum;
	private final int fd;
	private UartDataCallBack callfuc;

	public UartReceiveThread(int portnum, int fd) {
		this.portnum = portnum;
		this.fd = fd;
	}

	public void setCallfuc(UartDataCallBack callfuc) {
		this.callfuc = callfuc;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (isFlag) {
			byte[] data;
			// Ports 1 to 3 each have their own native receive; any other number uses the generic
			// one.
			switch (portnum) {
				case 1:
					data = JniUart.receiveMsgUartBytes1(fd);
					break;
				case 2:
					data = JniUart.receiveMsgUartBytes2(fd);
					break;
				case 3:
					data = JniUart.receiveMsgUartBytes3(fd);
					break;
				default:
					data = JniUart.receiveMsgUartBytes(fd);
					break;
			}
			// isFlag is checked again so data returned after a stop request is dropped instead of
			// delivered.
			if (isFlag && data != null && data.length > 0 && callfuc != null) {
				char[] chars = new char[data.length];
				for (int i = 0; i < data.length; i++) {
					// The & 0xff keeps bytes above 127 as 128 to 255; a byte of -1 becomes char
					// 255, not 0xFFFF.
					chars[i] = (char) (data[i] & 0xff);
				}
				callfuc.UartData(data.length, chars);
			}
		}
		return null;
	}
}
