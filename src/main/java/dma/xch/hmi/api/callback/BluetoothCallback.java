/*
 * For sendSuccess and recevier only the first len bytes of the array count; the tests read them as
 * new String(data, 0, len).
 */
package dma.xch.hmi.api.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Reports of BluetoothControll: SPP scan, connection, sends and received data.
 */
public interface BluetoothCallback {
	public void openingBT(String msg);

	public void scanResult(BluetoothDevice device);

	public void connectSuccess(BluetoothDevice device);

	public void connectFail(String msg);

	public void sendSuccess(byte[] sendBytes, int len);

	public void sendFail(String msg);

	public void recevier(byte[] data, int len);

	public void recevierFail(String msg);

	public void disconnected();
}
