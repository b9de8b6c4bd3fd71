/*
 * Forwards Wi-Fi on and off, scan, connect and disconnect to WifiController, passing the system
 * WifiManager each time.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import dma.xch.hmi.api.callback.WifiCallback;

public class WifiAPI {
    private WifiManager wifiManager;
    private WifiController wifiController;
    private Context context;
    public WifiAPI() {
    }

    /**
     * initWifi must run first, because until then wifiController is null. A null context throws
     * NullPointerException.
     */
    public void initWifi(Context context) {
        this.context = context;
        if (context != null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiController = new WifiController();
            wifiController.TcjWifiInit(context);
        } else {
            throw new NullPointerException();
        }
    }

    public void openWifi() {
        wifiController.openWifi(wifiManager);
    }

    public void closeWifi() {
        wifiController.closeWifi(wifiManager);
    }

    public void scanWifi(WifiCallback wifiCallback) {
        // Wi-Fi is turned on before each scan.
        openWifi();
        wifiController.scan(wifiManager, wifiCallback);
    }
    public void connectWifi(ScanResult scanResult, String wifiPass, WifiCallback wifiCallback){
        wifiController.connectWifi(wifiManager, scanResult, wifiPass, wifiCallback);
    }
    public void disconnectWifi(){
        wifiController.disconnectWifi(wifiManager);
    }

    public void destoryWifi() {
        // Uses the context saved by initWifi.
        wifiController.TcjWifiDestory(context);
    }

}
