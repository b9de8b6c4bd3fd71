package dma.xch.hmi.api.callback;

/**
 * Receives the bytes read from the FTDI device; only the first len bytes are valid.
 */
public interface FtDataCallBack {
	/**
	 * Runs on the read thread. data is reused, so copy the bytes before returning.
	 */
	public void FtData(int len, byte[] data);
}
