package dma.xch.hmi.api.callback;

/**
 * Reports of the NB-IoT init, run on the UI thread.
 */
public interface NbiotCallBack {
	/**
	 * All methods run on the UI thread, so none may block.
	 */
	public void initSuccess();

	public void initFail(String msg);

	public void initCancal();

	/**
	 * @param index the INIT_COMMAND index that failed five times
	 */
	public void initFailNeedReboot(int index);

	public void rebootSuccess();

	public void rebootFail(String msg);
}
