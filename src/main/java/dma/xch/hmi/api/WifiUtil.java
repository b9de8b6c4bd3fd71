/*
 * Static Wi-Fi helpers: a fixed address and ports for talking to the access point, the same
 * encryption check and signal sort as WifiController, and two ways to join a network by SSID for a
 * given SecurityType. connectToWifiWithInfo switches the radio on if needed, builds a
 * configuration from the type and password, adds it and switches to it. connectToWifiWithInfo1
 * first removes saved entries with the same SSID, then counts the ones still saved, and when as
 * many remain as it tried to remove, it enables the last of them instead of adding a new entry.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiUtil {
    private static final String TAG="WifiUtil";

    /**
     * AP与TCP等通信协议使用的IP地址
     */
    public static final String TCPIP="192.168.1.1";
    /**
     * tcp通信使用的默认端口
     */
    public static final int TCPPORT=12100;
    /**
     * udp通信使用的默认端口
     */
    public static final int UDPPORT=13100;
    /**
     * 网络连接类型
     */
    public static int NOT_CONNECTED = 0;
    /**
     * Further connection-type codes following NOT_CONNECTED = 0.
     */
    public static int WIFI = 1;
    public static int MOBILE = 2;
    /**
     * 判断wifi是否加密
     * @param scanResult
     * @return
     */
    public static boolean judgeIsEncrypt(ScanResult scanResult){
        String capabilities=scanResult.capabilities;
        // Same rules as WifiController.judgeIsEncrypt: WPA with a dash suffix, or any WEP, counts
        // as encrypted, and everything else as open.
        if (capabilities.contains("WPA")&&capabilities.contains("-")&&!capabilities.contains("WEP")){
            //WPA加密
            return true;
        }else if (capabilities.contains("WEP")){
            //WEP加密
            return true;
        }else if (capabilities.contains("[ESS]")){
            //无加密
            return false;
        }else {
            //未知类型
            return false;
        }
    }

    /**
     * 通过信号强度走向给ScanWifi列表排序
     *
     * @param srList
     * @param isReverseOrder true为降序
     * @return
     */
    public static List<ScanResult> sortBySignal(List<ScanResult> srList,final boolean isReverseOrder){
        // In-place sort; true puts the strongest signal (highest level) first.
        Collections.sort(srList, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult scanResult, ScanResult t1) {
                if (isReverseOrder){
                    return t1.level-scanResult.level;
                }else {
                    return scanResult.level-t1.level;
                }
            }
        });
        return srList;
    }

    /**
     * 连接到wifi
     *
     * @param context
     * @param ssid
     * @param pass
     */
    public static void connectToWifiWithInfo(Context context, String ssid, SecurityType type,String pass) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            //if wifi is disabled , make it enable ， else keep original state
            wifiManager.setWifiEnabled(true);
        }

        Log.i("FFF","连接wifi："+ssid+"|"+type);
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + ssid + "\"";
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.hiddenSSID=false;

        // type must not be null, since a switch on a null enum reference throws
        // NullPointerException.
        switch(type){
            // WPA1 allows only the older WPA protocol and WPA2 only RSN; both use the quoted
            // password as pre-shared key.
            case WPA1:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.preSharedKey = "\"" + pass + "\"";//注意pass两边加双引号
                break;
            case WPA2:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);//对应wpa2（rsn）加密的协议
                wc.preSharedKey = "\"" + pass + "\"";
                break;
            case WEP:
                // WEP has no key management; the password is the first WEP key, with shared-key
                // authentication.
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wc.wepKeys[0] = "\"" + pass + "\"";
                break;
            case OPEN:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            // UNKNOWN is a guess: no password means open, and a password means WPA2-PSK.
            case UNKNOWN:
                if (pass==null){
                    //无密码时按开放型wifi处理
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }else {
                    //防止不能连接到未知加密的wifi
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);//对应wpa2（rsn）加密的协议
                    wc.preSharedKey = "\"" + pass + "\"";
                }
                break;
        }
        // addNetwork returns -1 on failure, and then the current connection is kept.
        int res=wifiManager.addNetwork(wc);
        if (res == -1) {
            Log.i("FFF", "连接wifi失败！！");
            return;
        }
        // Drops the current connection, enables the new entry with disableOthers set, then saves
        // the configured list.
        wifiManager.disconnect();
        wifiManager.enableNetwork(res, true);
        wifiManager.saveConfiguration();
        Log.i("FFF", "连接wifi成功！！");
    }
    /**
     * 连接到wifi
     *
     * @param context
     * @param ssid
     * @param pass
     */
    public static void connectToWifiWithInfo1(Context context, String ssid, SecurityType type,String pass) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            //if wifi is disabled , make it enable ， else keep original state
            wifiManager.setWifiEnabled(true);
        }

        // removedCount counts removal attempts, not confirmed removals, so it can be compared with
        // what is still saved afterwards.
        int removedCount=0;
        int remainingCount=0;
        // getConfiguredNetworks can return null, for example while the radio is still switching on
        // after the enable above.
        List<WifiConfiguration> savedNetworks = wifiManager.getConfiguredNetworks();
        // The list is null while Wi-Fi is still turning on.
        if (savedNetworks == null) {
            savedNetworks = Collections.emptyList();
        }
        // Each entry whose quoted SSID matches is removed, and the list is saved after each
        // removal.
        for (WifiConfiguration i : savedNetworks) {
            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                removedCount++;
                wifiManager.removeNetwork(i.networkId);
                wifiManager.saveConfiguration();
            }
        }

        WifiConfiguration lastWifi = null;
        // Read again after the removals: entries still listed with this SSID are ones the system
        // did not remove.
        List<WifiConfiguration> remainingNetworks = wifiManager.getConfiguredNetworks();
        if (remainingNetworks == null) {
            remainingNetworks = Collections.emptyList();
        }
        // Keeps the last match; e.g. two matches, two removal attempts and both still listed gives
        // removedCount 2 equal to remainingCount 2, and lastWifi is the second.
        for (int x = 0; x < remainingNetworks.size(); x++) {
            WifiConfiguration i = remainingNetworks.get(x);
            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                lastWifi = i;
                remainingCount++;
            }
        }
        Log.i("FFF","忘记之后的数量对比："+removedCount+"|"+remainingCount+"|"+ssid);
        // Built in every case, but only added when no old entry is reused.
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + ssid + "\"";
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.hiddenSSID=false;

        switch(type){
            case WPA1:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.preSharedKey = "\"" + pass + "\"";//注意pass两边加双引号
                break;
            case WPA2:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);//对应wpa2（rsn）加密的协议
                wc.preSharedKey = "\"" + pass + "\"";
                break;
            case WEP:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wc.wepKeys[0] = "\"" + pass + "\"";
                break;
            case OPEN:
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case UNKNOWN:
                if (pass==null){
                    //无密码时按开放型wifi处理
                    Log.i("FFF","该WIFI没密码！！"+ssid+"|"+lastWifi);
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }else {
                    //防止不能连接到未知加密的wifi
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    // As in connectToWifiWithInfo, UNKNOWN with a password falls back to WPA2 (RSN).
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wc.preSharedKey = "\"" + pass + "\"";
                }
                break;
        }


        // Reuse case: every entry the method tried to remove is still saved and one exists, so it
        // switches to the last of them with its own stored settings, and wc goes unused.
        if (removedCount==remainingCount&&lastWifi!=null) {
            //旧配置未能删除时直接启用该配置
            wifiManager.disconnect();
            wifiManager.enableNetwork(lastWifi.networkId,true);
        }else {
            Log.i("FFF","连接新的！");
            // Otherwise, including when nothing matched, the new configuration is added; -1 means
            // the system refused it, and the current connection is kept.
            int res=wifiManager.addNetwork(wc);
            if (res == -1) {
                Log.i("FFF", "连接wifi失败！！");
                return;
            }
            wifiManager.disconnect();
            wifiManager.enableNetwork(res, true);
            wifiManager.saveConfiguration();
        }
    }
}
