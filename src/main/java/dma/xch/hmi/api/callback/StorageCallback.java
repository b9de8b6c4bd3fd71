package dma.xch.hmi.api.callback;

/**
 * Results of StorageAPI; reads report on their own thread.
 */
public interface StorageCallback {
	/**
	 * Reads report on their own thread, so readSuccess and readFail must not touch views directly.
	 */
	public void writeSuccess(String data);

	public void writeFail(String msg);

	public void readSuccess(String data);

	public void readFail(String msg);
}
