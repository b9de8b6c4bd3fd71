/*
 * Wraps Android Wi-Fi control for one caller: switching the radio on or off, scanning, and joining
 * a network with a timeout. TcjWifiInit has to run first, because it stores the Context that scan
 * and connect use and registers the network-state receiver; TcjWifiDestory removes that
 * registration. A scan registers wifiDiscover, which on the results broadcast drops unnamed
 * entries, sorts by signal, maps each entry to an encrypted flag, passes the map to the callback
 * and unregisters itself. A connect adds a configuration and starts a counting thread that reports
 * a timeout after about twenty seconds, while wifiStateChange reports success and stops that
 * thread once the target SSID is reported.
 */
package dma.xch.hmi.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import dma.xch.hmi.api.callback.WifiCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiController {
    private final String TAG = "WifiController";
    private Context context;
    private List<ScanResult> srList;
    /**
     * Target of the current connect; wifiStateChange compares its SSID, wrapped in quotes, with
     * the network the broadcast reports.
     */
    private ScanResult connectingSr;
    /**
     * Insertion-ordered, so the callback sees the networks in the order the scan receiver sorted
     * them, strongest signal first.
     */
    private Map<ScanResult,Boolean> wifiAndEncrypt;
    private boolean onceConnect=false; //用于判断是否在处于连接状态，防止未连接时引发的连接状态回调
    private WifiCallback wifiCallback;
    private Thread cThread;
    /**
     * Limit for the timeout thread, which counts one per second of sleep, so a connect not
     * confirmed after about 20 seconds reports connectTimeOut.
     */
    private final int MAX_CONNECT_TIME=20;
    private int connectTime=0;
    /**
     * Loop flag for the timeout thread; it is cleared on success, on timeout, or by
     * closeConnectThread.
     */
    private boolean stilConnect=true;

    private BroadcastReceiver wifiDiscover=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "\u93bc\u6ec5\u50a8\u9352\u9881\u7c21WIFI\u951b\ufffd");
            // Uses the Context stored by TcjWifiInit, not the broadcast's argument, because that
            // is the one scan registered this receiver with.
            WifiManager wManager=(WifiManager)WifiController.this.context.getSystemService(Context.WIFI_SERVICE);
            srList=wManager.getScanResults();
            wifiAndEncrypt=new LinkedHashMap<ScanResult, Boolean>();
            if (srList!=null&&srList.size()>0){
                for (int x=0;x<srList.size();x++){
                    ScanResult sr=srList.get(x);
                    if (TextUtils.isEmpty(sr.SSID)){
                        //去掉无名wifi
                        srList.remove(sr);
                        // Steps the index back after a removal so the element that slid into slot
                        // x is checked too; e.g. with unnamed entries at 0 and 1, removing index 0
                        // moves the other to 0, and x-- makes it the next one checked.
                        x--;
                    }
                }
            }
            // Sorted descending by level before the map is filled, so map order is strongest
            // first.
            srList=sortBySignal(srList, true);
            //生成加密与否列表
            for(ScanResult sr:srList){
                wifiAndEncrypt.put(sr,judgeIsEncrypt(sr));
            }
            Log.i(TAG, "\u93bc\u6ec5\u50a8\u9352\u9881\u7c21WIFI\u9a9e\u8dfa\u6d16\u748b\u51bf\u7d12");
            wifiCallback.scanResult(wifiAndEncrypt);
            // Unregisters after one delivery, so each scan call yields one callback; scan
            // registers the receiver again.
            WifiController.this.context.unregisterReceiver(this);
        }

    };
    private BroadcastReceiver wifiStateChange=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "wifiStateChange\u951b\ufffd");
            // The extra may be absent, so null is skipped, and onceConnect keeps state broadcasts
            // outside a connect attempt from reaching the callback.
            WifiInfo wifiInfo=intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            if (wifiInfo!=null&&onceConnect){
                // WifiInfo reports the SSID in double quotes, so the target's bare SSID is wrapped
                // the same way; e.g. a ScanResult SSID Home matches "Home" with the quotes.
                if (wifiInfo.getSSID().equals("\""+connectingSr.SSID+"\"")){
                    // Cleared first so later state broadcasts for the same network do not report
                    // success again, and closing the thread stops connectTimeOut after success.
                    onceConnect=false;
                    Log.i(TAG, "\u6769\u70b4\u5e34\u93b4\u612c\u59db\u951b\ufffd"+wifiInfo.getSSID());
                    wifiCallback.connectSuccess();
                    closeConnectThread();
                }
            }
        }
    };


    private void startConnectThread(){
        // Resets the counter and flag so each connect gets a fresh window of MAX_CONNECT_TIME
        // seconds.
        connectTime=0;
        stilConnect=true;
        cThread=new Thread(connectWifiRunnable);
        cThread.start();
    }
    private void closeConnectThread(){
        // Clearing the flag ends the loop; the interrupt wakes the thread from its one-second
        // sleep so it can see the flag.
        stilConnect=false;
        if (cThread!=null) {
            if (!cThread.isInterrupted()){
                cThread.interrupt();
            }
        }
    }

    private Runnable connectWifiRunnable=new Runnable() {
        @Override
        public void run() {
            while (stilConnect){
                // Each pass sleeps one second and counts, so with MAX_CONNECT_TIME 20 the timeout
                // is reported after about 20 passes.
                if (connectTime>=MAX_CONNECT_TIME){
                    //连接超时
                    stilConnect=false;
                    wifiCallback.connectTimeOut();
                    Thread.interrupted();
                }else {
                    try{
                        if (!cThread.isInterrupted()){
                            Thread.sleep(1000);
                            connectTime++;
                        }
                    }catch (InterruptedException ex){
                        // An interrupt from closeConnectThread lands here; the loop then rereads
                        // stilConnect and ends when it was cleared.
                        Log.i(TAG, "\u7efe\u8de8\u25bc\u95ab\ufffd\u9351\u7334\u7d12");
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 打开wifi的方法
     * @param wifiManager
     */
    public void openWifi(WifiManager wifiManager){
        if (wifiManager==null){
            throw new NullPointerException();
        }
        // Only switches on when off; an enabled radio is left as is.
        if (!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
    }
    /**
     * 关闭wifi的方法
     * @param wifiManager
     */
    public void closeWifi(WifiManager wifiManager){
        if (wifiManager==null){
            throw new NullPointerException();
        }
        if (wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 扫描wifi的方法
     * @param wifiManager
     * @param wifiCallback
     * @return
     */
    public boolean scan(WifiManager wifiManager,WifiCallback wifiCallback){
        this.wifiCallback=wifiCallback;
        // context stays null until TcjWifiInit runs, so scanning before init throws here; the
        // callback is stored before the check.
        if (context==null){
            throw new NullPointerException("\u7487\u5cf0\u539b\u9352\u6fc6\ue750\u9356\u6835\u7d12");
        }
        // The return value only says whether the scan request was accepted; the results arrive
        // later through wifiDiscover.
        if (wifiManager==null){
            throw new NullPointerException();
        }
        //注册广播，接受搜索结果
        context.registerReceiver(wifiDiscover,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        //开始搜索WIFI
        return wifiManager.startScan();
    }
    /**
     * 连接到WIFI
     *
     * @param wifiManager
     * @param connectWifi
     * @param wifiPass
     */
    public void connectWifi(WifiManager wifiManager, final ScanResult connectWifi, String wifiPass, final WifiCallback wifiCallback){
       // Requires a completed scan: wifiAndEncrypt and srList are filled only by wifiDiscover,
       // which puts one map entry per kept result, so their sizes agree after it runs.
       if (wifiManager==null||connectWifi==null||wifiCallback==null){
           throw new NullPointerException();
       }
        //防止错误调用，当判断的返回数据不一致时抛出异常
       if (wifiAndEncrypt.size()!=srList.size()){
           throw new RuntimeException("\u93c1\u7248\u5d41\u6d93\u5d85\u5c2e\u95b0\u5d8f\u7d12");
       }
        this.wifiCallback=wifiCallback;
        // Set before the configuration is added so the state broadcast that follows can be matched
        // to this attempt.
        onceConnect=true;
        // A null password joins as an open network; any other password is used as WPA2 (RSN) PSK.
        connectToWifiWithInfo(context,connectWifi.SSID,wifiPass);
        //开始连接超时计时
        startConnectThread();
        //记录连接目标
        connectingSr=connectWifi;
    }
    /**
     * Open-network form: passes a null password, which connectToWifiWithInfo configures without
     * key management.
     */
    public void connectWifi(WifiManager wifiManager,final ScanResult connectWifi,final WifiCallback wifiCallback){
        connectWifi(wifiManager,connectWifi,null,wifiCallback);
    }

    /**
     * 断开当前WIFI
     *
     * @param wifiManager
     */
    public void disconnectWifi(WifiManager wifiManager){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Disables the current network's saved entry before disconnecting, so the system does not
        // rejoin it on its own.
        wifiManager.disableNetwork(wifiInfo.getNetworkId());
        wifiManager.disconnect();
    }

    /**
     * WIFI初始化
     *
     * @param context
     */
    public void TcjWifiInit(Context context){
        if (context==null){
            throw new NullPointerException();
        }
        // Stored for scan and connect, and for the scan receiver, which unregisters itself from
        // this same context.
        this.context=context;
        context.registerReceiver(wifiStateChange,new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
    /**
     * WIFI销毁
     *
     * @param context
     */
    public void TcjWifiDestory(Context context){
        if (context==null){
            throw new NullPointerException();
        }
        // Undoes TcjWifiInit's registration and that of a scan still waiting for its results.
        context.unregisterReceiver(wifiStateChange);
        try {
            context.unregisterReceiver(wifiDiscover);
        } catch (IllegalArgumentException e) {
            // No scan was waiting.
        }
    }


    /**
     * 获取已检测的Wifilist
     *
     * @return
     */
    public List<ScanResult> getScanWifiList(){
        // The filtered, sorted list from the last scan result, or null before any result has
        // arrived.
        return srList;
    }
    /**
     * 判断WIFI是否加密
     * @param scanResult
     * @return
     */
    public static boolean judgeIsEncrypt(ScanResult scanResult){
        // A WPA entry that also mentions WEP falls to the WEP branch; both count as encrypted, and
        // anything else is treated as open.
        String capabilities=scanResult.capabilities;
        // Capability strings look like "[WPA2-PSK-CCMP][ESS]" or "[WEP][ESS]"; the "-" check needs a
        // suffix after WPA, and a bare "[ESS]" means an open network.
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
        // Sorts the given list in place and returns that same list.
        Collections.sort(srList, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult scanResult, ScanResult t1) {
                // Levels are dBm values, so subtraction gives the order; e.g. descending with -40
                // and -70 gives -70 - (-40) = -30, which puts -40 first.
                return isReverseOrder?t1.level-scanResult.level:scanResult.level-t1.level;
            }
        });
        return srList;
    }

    /**
     * 连接wifi
     * @param context
     * @param ssid
     * @param password
     */
    private void connectToWifiWithInfo(Context context, String ssid, String password) {
        WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wc=new WifiConfiguration();
        // SSID and pre-shared key are given in double quotes, the form WifiConfiguration uses for
        // plain-text values.
        wc.SSID="\""+ssid+"\"";
        wc.status=WifiConfiguration.Status.ENABLED;
        wc.hiddenSSID=false;
        if (password==null){
            //无密码
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }else {
            //wpa加密
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // Only RSN (WPA2) is allowed here, so every non-null password is treated as WPA2-PSK.
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.preSharedKey="\""+password+"\"";
        }
        int res=wifiManager.addNetwork(wc);
        // A network the system will not add (-1) leaves the current connection, and the connect
        // then times out.
        if (res == -1) {
            return;
        }
        // Drops the current connection, enables the new entry with disableOthers set so the system
        // joins it, then saves the configured list.
        wifiManager.disconnect();
        wifiManager.enableNetwork(res,true);
        wifiManager.saveConfiguration();
        Log.i(TAG,"\u6769\u70b4\u5e34wifi\u93b4\u612c\u59db\u951b\u4f8a\u7d12");
    }
}
