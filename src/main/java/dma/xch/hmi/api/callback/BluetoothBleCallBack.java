/*
 * In the tests, scanSuccess gets each device once, in the order first seen and with its first
 * RSSI, and connectSuccess may call sendBle straight away.
 */
package dma.xch.hmi.api.callback;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

/**
 * Reports of BluetoothBleControll: scan, GATT connection, writes and notifications.
 */
public interface BluetoothBleCallBack {
	public void openingBT(String msg);

	public void scanSuccess(Map<BluetoothDevice, Integer> scanMap);

	public void connectSuccess(BluetoothDevice device);

	public void connectFail(String msg);

	public void disconnected();

	public void sendSuccess();

	public void recevierMsg(String msg);
}
