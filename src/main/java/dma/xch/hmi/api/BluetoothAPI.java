/*
 * Passes calls on to two Bluetooth helpers: a classic SPP controller and a BLE controller, each
 * created by its own init method and kept in a field. The SPP calls throw NullPointerException
 * when initBT has not run. The BLE calls use their field directly, so initBleBT must come before
 * scanBle, connectBle or sendBle. destoryBT and disconnectBT act on each helper that exists.
 */
package dma.xch.hmi.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import dma.xch.hmi.api.callback.BluetoothBleCallBack;
import dma.xch.hmi.api.callback.BluetoothCallback;

/**
 * 蓝牙API
 */
public class BluetoothAPI {
    private BluetoothControll bluetoothControll;
    private BluetoothBleControll bluetoothBleControll;

    /**
     * 初始化接口（传入蓝牙接口，类型Context。）
     *
     * @return
     */
    public boolean initBT(Context context) {
        // Each call creates a new controller and replaces the old one without destroying it.
        bluetoothControll = new BluetoothControll();
        return bluetoothControll.initBT(context);
    }

    /**
     * 初始化接口（传入蓝牙接口，类型Context。）
     *
     * @return
     */
    public boolean initBleBT(Context context) {
        // As with initBT, a repeat call replaces the BLE controller and leaves the old one as it
        // is.
        bluetoothBleControll = new BluetoothBleControll();
        return bluetoothBleControll.initBleBT(context);
    }

    /**
     * 销毁蓝牙
     */
    public void destoryBT() {
        // Both helpers are torn down if present, but the fields keep their references.
        if (bluetoothControll != null)
            bluetoothControll.bTDestory();
        if (bluetoothBleControll != null)
            bluetoothBleControll.destoryBleBT();
    }

    /**
     * 开启蓝牙
     */
    public void openBT() {
        if (bluetoothControll == null)
            throw new NullPointerException();
        bluetoothControll.openBT();
    }

    /**
     * 关闭蓝牙
     */
    public void closeBT() {
        // The classic controller comes first; the BLE controller is closed only when no classic
        // controller exists.
        if (bluetoothControll != null)
            bluetoothControll.closeBT();
        else if (bluetoothBleControll != null)
            bluetoothBleControll.closeBT();
    }

    /**
     * 断开蓝牙通信
     */
    public void disconnectBT() {
        if (bluetoothControll != null)
            bluetoothControll.disconnectBT();
        if (bluetoothBleControll != null)
            bluetoothBleControll.disconnectBT();
    }

    /**
     * 扫描SPP蓝牙设备
     */
    public void scanSpp(BluetoothCallback bluetoothCallback) {
        // Results arrive through bluetoothCallback, not as a return value.
        if (bluetoothControll == null)
            throw new NullPointerException();
        bluetoothControll.scanBT(bluetoothCallback);
    }

    /**
     * 连接蓝牙（传入BluetoothDevice,和结果回调）
     * <p>
     * 选定设备
     */
    public void connectSpp(BluetoothDevice btd, BluetoothCallback bluetoothCallback) {
        if (bluetoothControll == null)
            throw new NullPointerException();
        // The controller decides whether to bond or to connect to the chosen device.
        bluetoothControll.bondOrconnectBT(btd, bluetoothCallback);
    }

    /**
     * 停止SPP连接
     */
    public void stopSppConnect() {
        if (bluetoothControll == null)
            throw new NullPointerException();
        bluetoothControll.stopConnect();
    }

    /**
     * 发送数据
     */
    public void sendSpp(byte[] b, BluetoothCallback bluetoothCallback) {
        if (bluetoothControll == null)
            throw new NullPointerException();
        bluetoothControll.send(b, bluetoothCallback);
    }


    /**
     * 搜索Ble附近的可以连接的设备
     *
     * @param scanTime
     * @param bleCallBack
     */
    public void scanBle(BluetoothBleCallBack bleCallBack, int scanTime) {
        // Devices are collected for scanTime milliseconds and then handed to bleCallBack.
        bluetoothBleControll.scanBleBT(bleCallBack, scanTime);
    }

    /**
     * 连接bleDevice
     *
     * @param bleCallBack
     * @param bleDevice
     * @return
     */
    public boolean connectBle(BluetoothBleCallBack bleCallBack, BluetoothDevice bleDevice) {
        // Resetting the counter gives each user connect the full set of retries inside
        // connectBleBT.
        bluetoothBleControll.connectCount = 0;
        return bluetoothBleControll.connectBleBT(bleCallBack, bleDevice);
    }


    /**
     * 向设备发送数据
     *
     * @param bleCallBack
     * @param sendBytes
     */
    public void sendBle(BluetoothBleCallBack bleCallBack, byte[] sendBytes) {
        // The write result comes back through bleCallBack.
        bluetoothBleControll.send(bleCallBack, sendBytes);
    }


}
