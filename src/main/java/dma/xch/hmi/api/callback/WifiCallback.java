package dma.xch.hmi.api.callback;

import android.net.wifi.ScanResult;

import java.util.Map;

/**
 * Reports of WifiController: the scan, strongest first, each with whether it is encrypted, and
 * the connection.
 */
public interface WifiCallback {
	/**
	 * true marks an encrypted network. Iterate the map to get the strongest-first order.
	 */
	public void scanResult(Map<ScanResult, Boolean> wifiAndEncrypt);

	public void connectSuccess();

	public void connectTimeOut();
}
