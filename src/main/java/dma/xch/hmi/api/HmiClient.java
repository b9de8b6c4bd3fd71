/*
 * Gives an app one entry point to the panel's hardware and network functions: serial ports, GPIO,
 * buzzer, backlight, clock, audio and video, storage, G-sensor, an FT USB link, a USB camera,
 * TCP/UDP sockets, Wi-Fi, Bluetooth, Ethernet, NB-IoT, temperature, APK install and boot settings.
 * A caller obtains the singleton, calls initSDK once, and then uses the wrapper methods. initSDK
 * reads the device serial to pick a board type, sets isAuth and builds every helper object. Most
 * wrappers then check isAuth and forward to one helper, passing HmiType where the helper's
 * behaviour depends on the board, and return a fixed fallback value before initialization.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import dma.xch.hmi.api.callback.BluetoothBleCallBack;
import dma.xch.hmi.api.callback.BluetoothCallback;
import dma.xch.hmi.api.callback.FtDataCallBack;
import dma.xch.hmi.api.callback.GsensorCallback;
import dma.xch.hmi.api.callback.NbiotCallBack;
import dma.xch.hmi.api.callback.StorageCallback;
import dma.xch.hmi.api.callback.UartDataCallBack;
import dma.xch.hmi.api.callback.UseCameraCallBack;
import dma.xch.hmi.api.callback.WifiCallback;
import dma.xch.hmi.api.ftlib.FtLib;
import dma.xch.hmi.api.tools.TcpClientAPI;
import dma.xch.hmi.api.tools.TcpSeverAPI;
import dma.xch.hmi.api.tools.UdpClientAPI;
import dma.xch.hmi.api.tools.UdpSeverAPI;

import java.util.Calendar;

public class HmiClient {

    /**
     * Device paths for the generic boards; openUart uses its port argument as an index here, so
     * port must be 0 to 3 or the array access throws.
     */
    private final String[] uartPortName = {"/dev/ttySAC0","/dev/ttySAC3","/dev/ttySAC4","/dev/ttySAC5",};
    /**
     * Paths for the HMI6QCT and HMI6QBT boards; the order is not numeric, so port 2 opens
     * /dev/ttymxc3 and port 3 opens /dev/ttymxc2.
     */
    private final String[] uartFslPortName = {"/dev/ttymxc0","/dev/ttymxc1","/dev/ttymxc3","/dev/ttymxc2"};
    private final String[] uartFslPortName6Q43 = {"/dev/ttySAC0","/dev/ttySAC1","/dev/ttySAC2","/dev/ttySAC3"};
    private static final String TAG = "HmiClient";

    /**
     * Only initSDK sets this, to true, and nothing clears it, so in practice it means "initSDK has
     * run"; wrappers test it before touching helpers that are still null.
     */
    private boolean isAuth = false;

    /**
     * Holds the singleton. Nothing ever resets it.
     */
    private static HmiClient instance = null;

    /**
     * Every helper below stays null until initSDK assigns it, so any method that skips the isAuth
     * check dereferences null if called earlier.
     */
    private EthernetAPI ethernetAPI = null;
    private WifiAPI wifiAPI = null;
    private BluetoothAPI bluetoothAPI = null;
    private GpiosAPI mGpio = null;
    private BuzzerAPI mBuzzer = null;
    private BacklightAPI mBacklight = null;
    private TimerAPI mTimer = null;
    private AudioAPI audioAPI = null;
    private ComApi mComApi = null;
    private FourGAPI fourGAPI = null;
    private StorageAPI storageAPI;
    private GsensorAPI gsensor = null;
    private FtLib mFtClient = null;
    private UsbCameraClient mUsbCameraClient;
    private TcpSeverAPI tcpSever;
    private TcpClientAPI tcpClient;
    private UdpSeverAPI udpServer;
    private UdpClientAPI udpClient;
    private APKAPI mApkApi = null;
    private BootPage mBootPage = null;
    private LogoAPI mLogoApi = null;
    private NbiotAPI nbiotApi = null;
    private TempApi tempapi = null;

    /**
     * Baud rates are small ordinal codes from 0 to 9 in rising rate order, not the rates
     * themselves; data-bit constants, by contrast, hold the literal bit count.
     */
    public static int BAUD_RATE_1200 = 0x00;
    public static int BAUD_RATE_2400 = 0x01;
    public static int BAUD_RATE_4800 = 0x02;
    public static int BAUD_RATE_9600 = 0x03;
    public static int BAUD_RATE_19200 = 0x04;
    public static int BAUD_RATE_38400 = 0x05;
    public static int BAUD_RATE_57600 = 0x06;
    public static int BAUD_RATE_115200 = 0x07;
    public static int BAUD_RATE_230400 = 0x08;
    public static int BAUD_RATE_921600 = 0x09;

    public static int DATABIT_8 = 8;
    public static int DATABIT_7 = 7;
    public static int DATABIT_6 = 6;
    public static int DATABIT_5 = 5;

    /**
     * Stop-bit and parity choices are also small codes starting at 0.
     */
    public static int STOP_1BIT = 0x00;
    public static int STOP_1_5BIT = 0x01;
    public static int STOP_2BIT = 0x02;

    public static int PARITY_NO = 0x00;
    public static int PARITY_ODD = 0x01;
    public static int PARITY_EVEN = 0x02;

    /**
     * Internal board codes; getHmiType maps them to the public S_ names, and UART path selection
     * and temperature formatting branch on them.
     */
    private final int HMI68CT = 0;
    private final int HMI48CT = 1;
    private final int HMI6QCT = 2;
    private final int HMI68BT = 3;
    private final int HMI48BT = 4;
    private final int HMI6QBT = 5;
    private final int HMI6843 = 6;
    private final int HMI4843 = 7;
    private final int HMI6Q43 = 8;

    /**
     * Starts as HMI68CT, so a serial that matches none of the prefixes in initSDK leaves this
     * default in place on the first call and the previous value on later calls.
     */
    private int HmiType = HMI68CT;

    public static String S_HMI68CT = "HMI68CT";
    public static String S_HMI48CT = "HMI48CT";
    public static String S_HMI6QCT = "HMI6QCT";
    public static String S_HMI68BT = "HMI68BT";
    public static String S_HMI48BT = "HMI48BT";
    public static String S_HMI6QBT = "HMI6QBT";
    public static String S_HMI6843 = "HMI6843";
    public static String S_HMI4843 = "HMI4843";
    public static String S_HMI6Q43 = "HMI6Q43";

    /**
     * Maps the current board code to its public name; a code with no case would fall back to
     * S_HMI68CT.
     */
    public String getHmiType(){
        String p_HmiType =  S_HMI68CT;
        switch (HmiType) {
            case HMI68CT:
                p_HmiType = S_HMI68CT;
                break;

            case HMI48CT:
                p_HmiType = S_HMI48CT;
                break;

            case HMI6QCT:
                p_HmiType = S_HMI6QCT;
                break;

            case HMI68BT:
                p_HmiType = S_HMI68BT;
                break;

            case HMI48BT:
                p_HmiType = S_HMI48BT;
                break;

            case HMI6QBT:
                p_HmiType = S_HMI6QBT;
                break;
            case HMI6843:
                p_HmiType = S_HMI6843;
                break;
            case HMI4843:
                p_HmiType = S_HMI4843;
                break;
            case HMI6Q43:
                p_HmiType = S_HMI6Q43;
                break;
        }
        return  p_HmiType;
    }


    @SuppressLint("NewApi")
	public boolean initSDK() {
        // The board type comes only from substrings of the system serial number, which is also
        // logged at error level.
        String str_id = Build.SERIAL;
        Log.e(TAG, "str_id="+str_id);

        // Checks run in order and contains() matches substrings, so a more specific serial prefix
        // must be tested before any prefix it contains: the BT prefixes come before "DMAHMI68",
        // "DMAHMI48" and "DMAHMI6Q", and "DMAHMI6Q43" before "DMAHMI6Q".
        if (str_id.contains("DMAHMI68BT")) {
            HmiType = HMI68BT;
        }
        else if (str_id.contains("DMAHMI48BT")) {
            HmiType = HMI48BT;
        }
        else if (str_id.contains("DMAHMI6QBT")) {
            HmiType = HMI6QBT;
        } else if (str_id.contains("DMAHMI68")) {
            HmiType = HMI68CT;
        } else if (str_id.contains("DMAHMI48")) {
            HmiType = HMI48CT;
        }else if(str_id.contains("DMAHMI6Q43")){
        	HmiType = HMI6Q43;
        }
        else if (str_id.contains("DMAHMI6Q")) {
            HmiType = HMI6QCT;
        }

        // Set no matter which prefix matched, or if none did, so a serial that matches nothing
        // still enables every wrapper.
        isAuth = true;

        // Each call builds new helper objects and replaces the earlier ones, so a second initSDK
        // drops any state the old helpers held.
        ethernetAPI = new EthernetAPI();

        wifiAPI = new WifiAPI();

        bluetoothAPI = new BluetoothAPI();

        mGpio = new GpiosAPI();

        mBuzzer = new BuzzerAPI();

        mBacklight = new BacklightAPI();

        mTimer = new TimerAPI();

        audioAPI = new AudioAPI();

        mComApi = new ComApi();

        fourGAPI = new FourGAPI();

        storageAPI = new StorageAPI();

        gsensor = new GsensorAPI();

        // These two come from their own getInstance methods rather than from new, so repeated
        // initSDK calls get back the same FT and camera objects.
        mFtClient = FtLib.getInstance();

        mUsbCameraClient = UsbCameraClient.getInstance();

        tcpSever = new TcpSeverAPI();

        tcpClient = new TcpClientAPI();

        udpServer = new UdpSeverAPI();

        udpClient = new UdpClientAPI();

        mApkApi = new APKAPI();

        mBootPage = new BootPage();

        mLogoApi = new LogoAPI();

        nbiotApi = new NbiotAPI();

        tempapi = new TempApi();
        // Always reports success; no step here returns false.
        return true;

    }
    
    /**
     * Empty: helpers, open ports and sockets are left as they are.
     */
    public void onDestory(){
    }

    private HmiClient() {


    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static HmiClient getInstance() {
        if (instance == null) {
            instance = new HmiClient();

        }
        return instance;
    }

    /**
     * Buzzer, GPIO and backlight calls pass HmiType so the helper can act on the right board;
     * before initSDK the boolean calls return false and the int calls return -1.
     */
    public boolean openBuzzer() {
        if (isAuth) {
            return mBuzzer.openBuzzer(HmiType);
        }
        return false;
    }

    public boolean closeBuzzer() {
        if (isAuth) {
            return mBuzzer.closeBuzzer(HmiType);
        }

        return false;
    }

    public int statusBuzzer() {
        if (isAuth) {
            return mBuzzer.statusBuzzer(HmiType);
        } else {
            return -1;
        }
    }

    /**
     * num selects the pin and hl the level to set; getGpiosState returns -1 before initSDK, and
     * its other return values come from GpiosAPI.
     */
    public int getGpiosState(int num) {
        if (isAuth) {
            return mGpio.getGpioState(HmiType, num);
        } else {
            return -1;
        }
    }

    public boolean setGpioState(int num, int hl) {
        if (isAuth) {
            return mGpio.setGpioState(HmiType, num, hl);
        } else {
            return false;
        }
    }

    public boolean setBacklight(int bl) {
        if (isAuth) {
            return mBacklight.setBacklight(HmiType, bl);
        } else {
            return false;
        }
    }

    public int getBacklight() {
        if (isAuth) {
            return mBacklight.getBacklight(HmiType);
        } else {
            return -1;
        }
    }

    /**
     * Returns null before initSDK, so callers must check before reading fields from the Calendar.
     */
    public Calendar getTimer() {
        if (isAuth) {
            return mTimer.getTimer();
        } else {
            return null;
        }
    }

    /**
     * Both clock setters take a Context, which TimerAPI needs for setting the time.
     */
    public boolean setTimerYMD(Context context, int year, int monthOfYear, int dayOfMonth) {
        if (isAuth) {
            return mTimer.setTimerYMD(context,year, monthOfYear, dayOfMonth);
        } else {
            return false;
        }
    }

    public boolean setTimerHMS(Context context, int hourOfDay, int minute, int sec, int ms) {
        if (isAuth) {
            return mTimer.setTimerHMS(context, hourOfDay, minute, sec, ms);
        } else {
            return false;
        }
    }

    /**
     * The file location is passed as a directory and a file name separately; mC receives playback
     * completion from the MediaPlayer.
     */
    public boolean playAudio(Context context,String playfilepath,String playfilename, MediaPlayer.OnCompletionListener mC) {
        if (isAuth) {
            return audioAPI.playAudio(context, playfilepath,playfilename ,mC);
        } else {
            return false;
        }
    }

    public boolean pauseAudio(Context context) {
        if (isAuth) {
            return audioAPI.pauseAudio(context);
        } else {
            return false;
        }
    }

    public boolean stopAudio(Context context) {
        if (isAuth) {
            return audioAPI.stopAudio(context);
        } else {
            return false;
        }
    }

    public boolean startRecorder(Context context, String recordfilePath,String recordFileName)
    {
        if (isAuth) {
            return audioAPI.startRecorder(context,recordfilePath,recordFileName);
        } else {
            return false;
        }
    }

    public boolean completeRecorder(Context context) {
        if (isAuth) {
            return audioAPI.completeRecorder(context);
        } else {
            return false;
        }
    }

    /**
     * Unlike openUart, this checks mComApi for null, so before initSDK it returns false instead of
     * throwing. It returns true once the slot holds a positive descriptor; the outcome of the
     * transfer call is not reported.
     */
    public boolean sendUartByte(int portnum,char[] data, int len) {
        if ((null!=mComApi) && mComApi.m_ComInfo[portnum].com_fd > 0) {

            mComApi.transfer_sendhex(portnum,data, len);
            return true;
        } else {
            return false;
        }
    }

    /**
     * portnum indexes m_ComInfo directly, so a slot number outside that array throws even when
     * mComApi is set.
     */
    public boolean sendUartString(int portnum,String str) {
        if ((null!=mComApi) &&  mComApi.m_ComInfo[portnum].com_fd > 0) {

            mComApi.transfer_send(portnum,str);
            return true;
        } else {
            return false;
        }
    }
    //open uart
	public boolean openUart(
			int portnum,
			UartDataCallBack mc, int port, int bitrate,
			int databit, int stopbit, int paritybit, 
			int returntimeout,int returnminlen) {
			
			// portnum picks the slot in m_ComInfo that keeps the descriptor, while port picks the
			// device path from the array that matches the board. For example, portnum 0 with port
			// 1 on HMI6Q43 opens /dev/ttySAC1 into slot 0. This method has no isAuth check and
			// throws before initSDK because mComApi is still null.
			if((HmiType == HMI6QCT) || (HmiType == HMI6QBT)) {
				mComApi.initUart(portnum,uartFslPortName[port], bitrate ,
						databit,  stopbit, paritybit,
						returntimeout,returnminlen);
			}
			else if(HmiType == HMI6Q43){
				mComApi.initUart(portnum,uartFslPortName6Q43[port], bitrate ,
						databit,  stopbit, paritybit,
						returntimeout,returnminlen);
			}
			else {
				mComApi.initUart(portnum,uartPortName[port], bitrate ,
						databit,  stopbit, paritybit,
						returntimeout,returnminlen);
			}
			
			// If the slot already holds an open descriptor, it is closed before the new open;
			// otherwise the old descriptor would stay open and its value would be overwritten.
			if (mComApi.m_ComInfo[portnum].com_fd > 0) {
				mComApi.transfer_close(portnum);
			}
	
			// The descriptor from transfer_open is written back into the slot, and sendUart* and a
			// later reopen both test that stored value.
			mComApi.m_ComInfo[portnum].com_fd = mComApi.transfer_open(portnum,mc);

			Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_fd);
			// A descriptor of 0 or below counts as failure.
			if (mComApi.m_ComInfo[portnum].com_fd > 0) {
				return true;
			} else {
				return false;
			}
		
	}

    //open uart
    public boolean openUart(final int portnum,UartDataCallBack mc, int port, int bitrate){

        // Same path choice and reopen sequence as the full overload, leaving data bits, stop bits,
        // parity and read-timeout settings to ComApi's shorter initUart.
        if((HmiType == HMI6QCT) || (HmiType == HMI6QBT)) {
            mComApi.initUart(portnum,uartFslPortName[port], bitrate);
        }
        else if(HmiType == HMI6Q43){
			mComApi.initUart(portnum,uartFslPortName6Q43[port], bitrate);
		}
        else {
            mComApi.initUart(portnum,uartPortName[port], bitrate);
        }

        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            mComApi.transfer_close(portnum);
        }

        mComApi.m_ComInfo[portnum].com_fd = mComApi.transfer_open(portnum,mc);

        Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_fd);
        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Takes the device path directly, so board type and the port arrays play no part; the reopen
     * and success test match the indexed overloads.
     */
    public boolean openUart(int portnum,UartDataCallBack mc, String port, int bitrate) {
        mComApi.initUart(portnum,port, bitrate);

        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            mComApi.transfer_close(portnum);
        }

        mComApi.m_ComInfo[portnum].com_fd = mComApi.transfer_open(portnum,mc);
        // Both lines use the same "com_fd=" label, but the first logs the port name and the second
        // the descriptor.
        Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_name);
        Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_fd);
        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Explicit path together with full line settings; returntimeout and returnminlen go to
     * initUart unchanged.
     */
    public boolean openUart(int portnum,UartDataCallBack mc, String port, int bitrate,
                            int databit, int stopbit, int paritybit,
                            int returntimeout, int returnminlen){
        mComApi.initUart(portnum,port, bitrate,
                databit,  stopbit, paritybit,
                returntimeout,returnminlen);

        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            mComApi.transfer_close(portnum);
        }

        mComApi.m_ComInfo[portnum].com_fd = mComApi.transfer_open(portnum,mc);
        Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_name);
        Log.e(TAG, "mComApi.com_fd=" + mComApi.m_ComInfo[portnum].com_fd);
        if (mComApi.m_ComInfo[portnum].com_fd > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns ComApi's own result, or false before initSDK.
     */
    public boolean closeUart(int portnum ){
	if(null!=mComApi){
		return mComApi.transfer_close(portnum);
	}
	return false;
    }
    /**
     * Call and SMS return nothing, and before initSDK they do nothing at all.
     */
    public void call(Context context,String number) {
        if (isAuth) {
            fourGAPI.call(context,number);
        }
    }
    public void sms(Context context,String phoneNumber,String MessageBody)
    {
        if (isAuth) {
            fourGAPI.sms(context,phoneNumber,MessageBody);
        }
    }
    /**
     * No value is returned; any result reaches the caller through cb, and before initSDK cb is
     * never invoked because the call is skipped.
     */
    public void writeToFile(Context mContext, String InFileName, String mode, String fileData, StorageCallback cb)
    {
        if (isAuth) {
            storageAPI.write(mContext,InFileName,mode,fileData,cb);
        }
    }

    public void readFromFile(Context mContext, String InFileName, String mode, StorageCallback cb)
    {
        if (isAuth) {
            storageAPI.read(mContext,InFileName,mode,cb);
        }
    }
    /**
     * G-sensor calls forward to GsensorAPI. closeGsensor calls its gravityDestory method.
     */
    public void gravityInit(Context context){
        if (isAuth) {
            gsensor.gravityInit(context);
        }
    }

    public void setGsensorCallBack(GsensorCallback cb){
        if (isAuth) {
            gsensor.setGsensorCallBack(cb);
        }
    }

    /**
     * Returns null before initSDK; otherwise the array comes from GsensorAPI.
     */
    public float[] getGravityValue(){
        if (isAuth) {
            return gsensor.getGravityValue();
        }else {
            return null;
        }
    }

	public void closeGsensor(){
        if (isAuth) {
            gsensor.gravityDestory();
        }
	}

    /**
     * Returns the MediaPlayer that AudioAPI creates for the surface, or null before initSDK.
     */
    public MediaPlayer playVideo(Context context,SurfaceHolder holder,String playfilepath,String playfilename, MediaPlayer.OnCompletionListener mC){
        if (isAuth) {
            return audioAPI.playVideo(context, holder,playfilepath,playfilename ,mC);
        } else {
            return null;
        }
    }

    /**
     * FT USB calls forward to the shared FtLib instance; disConnectFt returns true whenever
     * initialized, without reporting how the disconnect went.
     */
    public boolean initFtlib(Context context, final FtDataCallBack mc){
        if(isAuth) {
            return mFtClient.initFtlib(context, mc);
        }else{
            return false;
        }
    }

    public boolean disConnectFt(){
        if(isAuth){
            mFtClient.disConnectFt();
            return true;
        }else {
            return false;
        }
    }
    public int createDeviceList() {
        if (isAuth) {
            return mFtClient.createDeviceList();
        } else {
            return -1;
        }
    }

    /**
     * Each FT wrapper uses its own value before initSDK: -1 for createDeviceList, -4 here, and -3
     * for SendMessage and setConfig. Callers must read them per method.
     */
    public int connectFt(){
        if(isAuth){
            return mFtClient.connectFt();
        }else{
            return -4;
        }
    }

    public int SendMessage(byte[] sendbyte,int len){
        if(isAuth){
            return mFtClient.SendMessage(sendbyte,len);
        }else{
            return -3;
        }
    }

    /**
     * nBaud and the byte and short settings are handed to FtLib as given; the BAUD_RATE_ codes
     * above are not applied here.
     */
    public int setConfig(int nBaud, byte ucDataBit, byte ucStopBit, byte ucParity, short ucFlowCtrl){
        if(isAuth){
            return mFtClient.setConfig(nBaud, ucDataBit, ucStopBit, ucParity, ucFlowCtrl);
        }else{
            return -3;
        }
    }

    /**
     * VendorId is passed to UsbCameraClient.initCamera to pick the camera; disConnectUsbCamera
     * returns true whenever initialized.
     */
    public boolean initUsbCamera(UseCameraCallBack cb,int VendorId){
        if(isAuth){
            return mUsbCameraClient.initCamera(cb, VendorId);
        }else {
            return false;
        }
    }
    public boolean disConnectUsbCamera(){
        if(isAuth) {
            mUsbCameraClient.Disconnect();
            return true;
        }else{
            return false;
        }
    }

    /**
     * The count is board dependent, so HmiType is passed along; -1 means initSDK has not run.
     */
    public int getCameraCount() {
        if (isAuth) {
            return mUsbCameraClient.getCameraCount(HmiType);
        }else {
            return -1;
        }
    }

    /**
     * Incoming data and events go to the given Handler; the boolean comes from TcpSeverAPI.
     */
    public boolean initTCPServer(Handler mhandler,int port){
        if(isAuth) {
            return tcpSever.initTCPServer(mhandler, port);
        }
        return false;
    }
    
    public void sendTCPServer(String sendMsg){
        if(isAuth){
            tcpSever.send(sendMsg);
        }
    }
    
    /**
     * Only this close method also tests its helper for null; the others rely on isAuth alone.
     */
    public void closeTcpServer(){
        if(isAuth){
            if(null!=tcpSever) {
                tcpSever.closeAll();
            }
        }
    }

    /**
     * The TCP client connects to ipaddress and port and reports through mHandler; sendTCPClient
     * forwards to sendBytes.
     */
    public boolean initTCPClient(android.os.Handler mHandler, String ipaddress,int port){
        if(isAuth){
            return tcpClient.initTcpClient(mHandler, ipaddress, port);
        }else{
            return false;
        }
    }

    public void closeTcpClient(){
        if(isAuth) {
            tcpClient.closeAll();
        }
    }

    public void sendTCPClient(String sendMsg){
        if (isAuth) {
            tcpClient.sendBytes(sendMsg);
        }
    }

    /**
     * UDP server and client each follow the init, send and close pattern with their own helper;
     * the close methods do not depend on each other.
     */
    public boolean initUDPServer(Handler mHandler,int port){
        if(isAuth){
            return udpServer.initUDPServer(mHandler,port);
        }else{
            return false;
        }
    }

    public void sendUDPServer(String sendMsg){
        if(isAuth){
            udpServer.sendPack(sendMsg);
        }
    }

    public void closeUdpClient(){
        if(isAuth) {
            udpClient.closeAll();
        }
    }

    public void closeUdpServer(){
        if(isAuth) {
            udpServer.closeAll();
        }
    }

    /**
     * This method skips the isAuth check; it returns false when the socket cannot be made. Before
     * initSDK udpClient is null and this throws.
     */
    public boolean initUDPClient(Handler mhandler,String ip,int serverport,int timetout){
        return udpClient.initUDPClient(mhandler,ip,serverport,timetout);
    }

    /**
     * Silently ignored before initSDK, even though initUDPClient itself has no such check.
     */
    public void sendUDPClient(String sendMsg){
        if(isAuth){
            udpClient.sendPack(sendMsg);
        }
    }

    /**
     * Works without initSDK, since it only needs the Context. Reboot and shutdown send the same
     * broadcast action and differ only in the boolean "reboot" extra: true here, false in
     * shutdownSystem.
     */
    public void rebootSystem(Context context){
        Intent intent = new Intent(); //Itent就是我们要发送的内容
        intent.setAction("system_to_reboot");
        intent.putExtra("reboot", true);
        context.sendBroadcast(intent);
    }

    /**
     * Same action as rebootSystem with the extra set to false.
     */
    public void shutdownSystem(Context context){
        Intent intent = new Intent(); //Itent就是我们要发送的内容
        intent.setAction("system_to_reboot");
        intent.putExtra("reboot", false);
        context.sendBroadcast(intent);
    }

    /**
     * installType is passed through to APKAPI unchanged; both install variants return false before
     * initSDK.
     */
    public boolean installAPK(Context context,String installFilePath,String installFileName,int installType){
        if (isAuth) {
            return mApkApi.installAPK(context,installFilePath,installFileName,installType);
        }else {
            return false;
        }
    }

    public boolean installAPKSlient(Context context,String installFilePath,String installFileName,int installType){
        if (isAuth) {
            return mApkApi.installAPKSlient(context,installFilePath,installFileName,installType);
        }else {
            return false;
        }
    }

    public boolean uninstallAPK(Context mContext,String packagename){
        if(isAuth){
            return mApkApi.uninstallAPK(mContext,packagename);
        }else {
            return false;
        }
    }

    /**
     * Sets which package the boot page uses; setBootOriginal calls BootPage.setBootOrginal for the
     * other boot setting.
     */
    public boolean setBootPackage(Context mContext,String packagename)
    {
        if(isAuth){

            return mBootPage.setBootPackage(mContext,packagename);
        }else {
            return false;
        }
    }

    public boolean setBootOriginal(Context mContext)
    {
        if(isAuth){

            return mBootPage.setBootOrginal(mContext);
        }else {
            return false;
        }

    }
    /**
     * The logo image is given as a directory and a file name and passed to LogoAPI.setSystemLogo.
     */
    public boolean setSysLogo(Context mContext, String filepath, String filename)
    {
        if(isAuth){
            return  mLogoApi.setSystemLogo(mContext,filepath,filename);
        }else {
            return false;
        }
    }
    /**
     * Wi-Fi wrappers are void and do nothing before initSDK, so a skipped call leaves no trace;
     * scan and connect results arrive through WifiCallback.
     */
    public void initWifi(Context context){
        if(isAuth){
            wifiAPI.initWifi(context);
        }
    }

    public void openWifi(){
        if(isAuth){
            wifiAPI.openWifi();
        }

    }

    public void closeWifi(){
        if(isAuth){
            wifiAPI.closeWifi();
        }
    }

    public void scanWifi(WifiCallback callBack){
        if(isAuth){
            wifiAPI.scanWifi(callBack);
        }

    }

    public void connectWifi(ScanResult scanResult, String wifiPass, WifiCallback callBack){
        if(isAuth){
            wifiAPI.connectWifi(scanResult,wifiPass,callBack);
        }
    }

    public void disconnectWifi(){
        if(isAuth){
            wifiAPI.disconnectWifi();
        }
    }

    public void destoryWifi(){
        if(isAuth){
            wifiAPI.destoryWifi();
        }
    }

    /**
     * Classic and BLE have separate init calls that both return false before initSDK; results of
     * later SPP and BLE calls come back through the callbacks.
     */
    public boolean initBT(Context context){
        if(isAuth){
           return bluetoothAPI.initBT(context);
        }
        return false;
    }

    public boolean initBleBT(Context context){
        if(isAuth){
            return bluetoothAPI.initBleBT(context);
        }
        return false;
    }

    public void openBT(){
        if(isAuth){
            bluetoothAPI.openBT();

        }
    }

    public void closeBT(){
        if(isAuth){
            bluetoothAPI.closeBT();

        }
    }

    public void disconnectBT(){
        if(isAuth){
            bluetoothAPI.disconnectBT();
        }
    }

    public void scanSpp(BluetoothCallback callBack){
        if(isAuth){
            bluetoothAPI.scanSpp(callBack);

        }
    }

    public void connectSpp(BluetoothDevice device,BluetoothCallback callBack){
        if(isAuth){
            bluetoothAPI.connectSpp(device,callBack);

        }
    }

    public void sendSpp(byte[] sendBytes,BluetoothCallback callBack){
        if(isAuth){
            bluetoothAPI.sendSpp(sendBytes,callBack);

        }
    }

    /**
     * scanTime goes to BluetoothAPI.scanBle unchanged.
     */
    public void scanBle(BluetoothBleCallBack bleCallBack, int scanTime){
        if(isAuth){
            bluetoothAPI.scanBle(bleCallBack,scanTime);

        }
    }

    public void connectBle(BluetoothBleCallBack bleCallBack, BluetoothDevice device){
        if(isAuth){
            bluetoothAPI.connectBle(bleCallBack,device);

        }
    }

    public void sendBle(BluetoothBleCallBack bleCallBack, byte[] sendBytes){
        if(isAuth){
            bluetoothAPI.sendBle(bleCallBack,sendBytes);

        }
    }

    public void destoryBT(){
        if(isAuth){
            bluetoothAPI.destoryBT();
        }
    }


    /**
     * Ethernet wrappers forward to EthernetAPI; the query methods return false or null before
     * initSDK.
     */
    public void initEth(Context context){
        if(isAuth){
            ethernetAPI.initEthernet(context);
        }

    }

    public boolean isEthernetConnect() {
        if(isAuth){
            return ethernetAPI.isEthernetConnect();
        }else {
            return false;
        }

    }

    public String[] getDeviceNameArray(){
        if(isAuth){
            return ethernetAPI.getDeviceNameArray();
        }else {
            return null;
        }

    }

    /**
     * getSaveConfig reads through getSavedConfig, while getEthConfigInfo below calls
     * checkEthernet.
     */
    public EthernetDevInfo getSaveConfig() {
        if(isAuth){
            return ethernetAPI.getSavedConfig();
        }else {
            return null;
        }

    }

    public EthernetDevInfo getEthConfigInfo() {
        if(isAuth){
            return ethernetAPI.checkEthernet();
        }else {
            return null;
        }

    }

    /**
     * All address fields are passed as strings, and connectionType is passed through unchanged to
     * configEtherneet.
     */
    public void configEth(String ethDeviceName,int connectionType,String ip,String dns,String netMask,String gateway){
        if(isAuth){
            ethernetAPI.configEtherneet(ethDeviceName, connectionType, ip, dns, netMask, gateway);

        }
    }

    /**
     * Proxy host, port and IP are passed as strings together with setEth to EthernetAPI.setProxy.
     */
    public void setEthProxy(boolean setEth, String proxyHostname, String proxyPort, String proxyIP) {

        if(isAuth) {
            ethernetAPI.setProxy(setEth, proxyHostname, proxyPort, proxyIP);
        }
    }




    public void destoryEth() {
        if(isAuth){
            ethernetAPI.destoryEth();

        }
    }


    /**
     * Hands NbiotAPI the same ComApi object the UART methods use, so both work through one shared
     * instance.
     */
    public boolean initNbiot(Context context,String receiveftpthreadport, NbiotCallBack callBack)
    {
        if(isAuth){
            return nbiotApi.initNbiot(context,mComApi,receiveftpthreadport,callBack);
        }

        return false;

    }

    public boolean commandTo(String ip,String port,String msg )
    {
        if(isAuth){
            return nbiotApi.commandTo(ip,port,msg);
        }
        return false;
    }

    public void initCancel()
    {
        if(isAuth){
            nbiotApi.cancelInit();
        }
    }

    /**
     * No isAuth check; before initSDK nbiotApi is null and this throws.
     */
    public void reboot()
    {
        nbiotApi.reboot();
    }

    /**
     * Opening the sensor depends on the board, so HmiType is passed; it returns false before
     * initSDK.
     */
    public boolean openTemp()
    {
        if(isAuth){
            return tempapi.openTemp(HmiType);
        }
        return false;
    }

    /**
     * On HMI6QCT and HMI6QBT the reading gets a decimal point inserted. Other boards, and a null
     * reading, are returned as TempApi gives them; before initSDK the result is null.
     */
    public String receiveTEMP(){
        if(isAuth){
            if((HmiType == HMI6QCT) || (HmiType == HMI6QBT)) {
                String p = tempapi.receiveTEMP();
                if(null!=p) {
                    StringBuilder sb = new StringBuilder(p);
                    // Inserts the point after the first two characters, so "2534" becomes "25.34";
                    // a reading shorter than two characters makes insert throw
                    // StringIndexOutOfBoundsException.
                    sb.insert(2, ".");
                    return sb.toString();
                }
                else
                {
                    return p;
                }
            }else{
                return tempapi.receiveTEMP();
            }
        }
        return null;
    }

    /**
     * No isAuth check; before initSDK tempapi is null and this throws.
     */
    public void closeTemp()
    {
        tempapi.closeTemp();
    }
}
