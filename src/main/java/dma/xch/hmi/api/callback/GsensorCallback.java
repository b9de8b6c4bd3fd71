package dma.xch.hmi.api.callback;

/**
 * Receives each accelerometer reading (x, y, z); the same array is reused.
 */
public interface GsensorCallback {
	/**
	 * Copy the values if they are needed later, because the array is overwritten.
	 */
	public void gsensorData(float[] gravity);
}
