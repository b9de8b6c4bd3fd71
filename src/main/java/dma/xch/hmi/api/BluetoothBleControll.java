/*
 * Scans for BLE devices for a set time, connects a GATT client to one of them, and finds the
 * characteristic with UUID_CHAR7. It turns on that characteristic's notifications, writes outgoing
 * bytes to it and passes incoming notifications to the callback as text. bleCallBack is shared
 * state, replaced by every scan, connect and send, so events go to the most recent caller.
 * isConnected and isCloseed decide how a disconnect is reported. Calls should run initBleBT,
 * scanBleBT, connectBleBT, wait for connectSuccess, then send.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import dma.xch.hmi.api.callback.BluetoothBleCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothBleControll {

    private final String TAG="BluetoothBleControll";
    private BluetoothAdapter btAdapter;
    private BluetoothManager manager;
    private BluetoothGatt gatt;
    private Context context;

    /**
     * Created in initBleBT on the calling thread's Looper, so the scan-stop task runs on that
     * thread.
     */
    private Handler mhandler;

    /**
     * Maps each device to the RSSI of its first sighting, in order of discovery; a new map is made
     * for each scan, and the map itself is handed to scanSuccess.
     */
    private Map<BluetoothDevice, Integer> scanMap;

    /**
     * Used only to skip repeat advertisements from a device already seen in this scan.
     */
    private ArrayList<BluetoothDevice> foundedDeviceList;
    @SuppressLint("NewApi")
    public boolean initBleBT(Context context) {
        // Clearing the closed flag lets failures of a new session be reported.
        this.context = context;
        isCloseed=false;
        mhandler = new Handler();
        // Returns false only when there is no BluetoothManager; a null adapter makes openBT throw
        // NullPointerException.
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            btAdapter = manager.getAdapter();
            openBT();
        } else {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void openBT() {
        if (btAdapter != null) {
            if (!btAdapter.isEnabled()) {
                // enable() only requests power-on and returns before the adapter is on.
                btAdapter.enable();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @SuppressLint("NewApi")
    public void scanBleBT(final BluetoothBleCallBack bleCallBack,
                          int scanTime) {
        // Values of 1000 or less become 5000 ms; for example 800 becomes 5000 and 3000 stays 3000.
        scanTime = scanTime > 1000 ? scanTime : 5000;
        isCloseed=false;
        this.bleCallBack = bleCallBack;
        if (btAdapter != null) {
            if (!btAdapter.isEnabled()) {
                btAdapter.enable();
                // When the adapter was off it is only asked to turn on and the caller is told to
                // search again, but the scan below still starts.
                bleCallBack.openingBT("正在开启蓝牙中，请重新点击搜索按钮...");
            }
            // The stop task reads scanMap when it fires, so it reports the map that is current at
            // that moment.
            mhandler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    btAdapter.stopLeScan(scanCallback);
                    bleCallBack.scanSuccess(scanMap);
                }
            }, scanTime);
            Log.i(TAG, "scan ble bt...");
            scanMap = new LinkedHashMap<BluetoothDevice, Integer>();
            foundedDeviceList = new ArrayList<BluetoothDevice>();
            btAdapter.startLeScan(scanCallback);
        } else {
            throw new NullPointerException();
        }
    }
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "ble scanned device..."+device);
            // Null devices and callbacks that arrive before any scan set up the list are ignored;
            // only the first report of each device is stored.
            if (device != null) {
                if (foundedDeviceList != null && !foundedDeviceList.contains(device)) {
                    foundedDeviceList.add(device);
                    scanMap.put(device, rssi);
                }
            }

        }
    };

    /**
     * Matched against the text form of each characteristic's UUID, which UUID.toString() gives in
     * lowercase, as written here.
     */
    private final String UUID_CHAR7="0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * The client characteristic configuration descriptor, which turns on the peer's notifications.
     */
    private final UUID UUID_CCC=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothBleCallBack bleCallBack;
    /**
     * Counts attempts in which connectGatt returned null; connectBle resets it to 0.
     */
    public int connectCount=0;
    private final int MAX_CONNECT_COUNT = 3;
    //要连接的device
    BluetoothDevice connectDevice;
    @SuppressLint("NewApi")
    public boolean connectBleBT(BluetoothBleCallBack bleCallBack,
                                BluetoothDevice bleDevice) {
        connectDevice = bleDevice;
        // A new connect reports its own failure even after an earlier link dropped.
        isCloseed=false;
        // The device is looked up again by its address through the adapter.
        BluetoothDevice btd = btAdapter.getRemoteDevice(bleDevice.getAddress());
        this.bleCallBack = bleCallBack;
        if (btAdapter != null) {
            // With the count reset to 0, three null results in a row give attempts 1, 2 and 3, and
            // the third returns false.
            connectCount++;
            // autoConnect is false, so a direct connection is attempted. The previous client is
            // closed first, so repeated connects do not use up the system's GATT clients.
            if (gatt != null) {
                gatt.close();
            }
            gatt = btd.connectGatt(context, false, gattCallback);
            if(gatt!=null){
                Log.i(TAG, "Gatt prepare connect...");
                // The result arrives later through gattCallback.
                gatt.connect();
            }else{
                if (connectCount >= MAX_CONNECT_COUNT) {
                    return false;
                } else {
                    return connectBleBT(bleCallBack, bleDevice);
                }
            }
        } else {
            return false;
        }
        // true only means the attempt started; the outcome comes as connectSuccess or connectFail.
        return true;
    }

    /**
     * Stays null until discovery finds the UUID_CHAR7 characteristic; until then send writes
     * nothing.
     */
    private BluetoothGattCharacteristic gattCharacteristic;

    @SuppressLint("NewApi")
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Service discovery starts only after the link is up, and its results arrive in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Gatt connected...");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.i(TAG, "Gatt connecting...");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Gatt connect fail...--"+isConnected+"--"+isCloseed);
                // A drop after a successful discovery is reported as disconnected and marks the
                // session closed, so later events are ignored until a new scan, init or connect.
                if(isConnected){
                    bleCallBack.disconnected();
                    isCloseed = true;
                } else if(isCloseed){
                    return;
                }else {
                    bleCallBack.connectFail("Gatt连接失败！");
                }
                // Cleared after each reported disconnect, so a later drop before discovery counts
                // as a connect failure.
                isConnected = false;
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {// ==0
                Log.i(TAG, "discoverServices success...");
                isConnected = true;
                // Set once the peer's CCC descriptor is being written; success then waits for it.
                boolean notifying = false;
                // A null service list returns without any callback, so the caller receives neither
                // success nor failure.
                List<BluetoothGattService> gattlistServices = gatt.getServices();
                if (gattlistServices == null) {

                    return;
                }
                for (BluetoothGattService mBluetoothGattService : gattlistServices) {
                    List<BluetoothGattCharacteristic> mGattList = mBluetoothGattService.getCharacteristics();
                    // Every characteristic and descriptor is logged, but only the one matching
                    // UUID_CHAR7 is kept; if several services contain it, the last one found wins.
                    for (BluetoothGattCharacteristic mmGattCharacter : mGattList) {
                        Log.i(TAG, "Uuid:" + mmGattCharacter.getUuid().toString());
                        byte[] GattCharvalue = mmGattCharacter.getValue();
                        if (GattCharvalue != null && GattCharvalue.length > 0) {
                            Log.i(TAG, "mmGattCharacter.getValue()=" +
                                    new String(GattCharvalue));
                        }
                        if (UUID_CHAR7.equals(mmGattCharacter.getUuid().toString())) {
                            Log.i(TAG, "mmGattCharacter'sUuid:" + mmGattCharacter.getUuid());
                            Log.i(TAG, "mmGattCharacter'Permissions:" + mmGattCharacter.getPermissions());
                            gattCharacteristic = mmGattCharacter;
                            // Notifications are enabled locally and in the peer's CCC descriptor.
                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor ccc = gattCharacteristic.getDescriptor(UUID_CCC);
                            if (ccc != null) {
                                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                notifying = gatt.writeDescriptor(ccc);
                            }
                        }
                        List<BluetoothGattDescriptor> GattDescriptorList = mmGattCharacter.getDescriptors();
                        for (BluetoothGattDescriptor mGattDescriptor : GattDescriptorList) {
                            byte[] Descriptordata = mGattDescriptor.getValue();
                            if (Descriptordata != null && Descriptordata.length > 0) {
                                Log.i(TAG, "1mGattDescriptor.getValue()=" +
                                        new String(Descriptordata));
                            }
                            Log.i(TAG, "1mGattDescriptor.getUuid()=" + mGattDescriptor.getUuid());
                            Log.i(TAG, "1mGattDescriptor.getPermissions()=" + mGattDescriptor.getPermissions());
                        }
                    }

                }
                // Success is reported once the characteristic is located and, where its CCC
                // descriptor is written, from onDescriptorWrite, so a send right after it is issued.
                if (!notifying) {
                    bleCallBack.connectSuccess(connectDevice);
                }
            } else {
                // A failed discovery is reported as a connect failure on a link that is still up.
                bleCallBack.connectFail("查找服务失败！");
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead：");


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite：" + status);
            // GATT_SUCCESS maps to sendSuccess; any other status goes to recevierMsg as a text
            // message rather than to a separate error callback.
            if(status == BluetoothGatt.GATT_SUCCESS){
                bleCallBack.sendSuccess();
            }else {
                bleCallBack.recevierMsg("发送失败！");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.i(TAG, "onCharacteristicChanged：" + new String(characteristic.getValue()));
            // Only notifications from the stored characteristic object are passed on, decoded with
            // the platform's default charset.
            if (characteristic == gattCharacteristic) {
                bleCallBack.recevierMsg(new String(characteristic.getValue()));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorRead：");


        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite：");
            // Success is reported whatever the status; the only descriptor write issued here is
            // the CCC write made during discovery.
            bleCallBack.connectSuccess(connectDevice);


        }
    };

    /**
     * isConnected is true from a successful discovery until the next disconnect. isCloseed makes
     * disconnect events be ignored after a drop has been reported.
     */
    boolean isConnected = false;
    boolean isCloseed = false;

    @SuppressLint("NewApi")
    public void send(BluetoothBleCallBack bleCallBack,byte[] sendBytes) {
        // Replacing the callback sends this write's result to the current caller.
        this.bleCallBack = bleCallBack;
        if (btAdapter != null) {
            Log.i(TAG, "send gattCharacteristic..." + gattCharacteristic);
            // Before discovery nothing is written; afterwards the result arrives in
            // onCharacteristicWrite.
            if (gattCharacteristic != null) {
                gattCharacteristic.setValue(sendBytes);
                gatt.writeCharacteristic(gattCharacteristic);
            }
        } else {
            throw new NullPointerException();
        }
    }


    public void destoryBleBT() {
        Log.i(TAG,"mhandler："+mhandler);
        // Returns at once when never initialised or already destroyed, so a second call does
        // nothing.
        if(mhandler==null)
            return;
        // Removes the pending scan-stop callback and stops the LE scan; the GATT stays open.
        mhandler.removeCallbacksAndMessages(null);
        if (btAdapter != null) {
            btAdapter.stopLeScan(scanCallback);
        }
        // scanBleBT posts to mhandler, so initBleBT must run again before another scan.
        mhandler=null;
    }

    public void closeBT(){
        // disable() turns off the whole Bluetooth adapter, not just this connection.
        btAdapter.disable();
    }
    public void disconnectBT(){
        // The client stays open after disconnect; the drop arrives in onConnectionStateChange, and
        // connectBleBT closes the client on its next call.
        gatt.disconnect();
    }

}
