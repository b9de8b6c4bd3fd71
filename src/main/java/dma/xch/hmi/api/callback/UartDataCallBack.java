package dma.xch.hmi.api.callback;

/**
 * Receives each chunk read from a serial port, one char per byte.
 */
public interface UartDataCallBack {
	/**
	 * num equals data.length, and each char holds one byte, from 0 to 255.
	 */
	public void UartData(int num, char[] data);
}
