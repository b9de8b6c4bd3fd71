/*
 * Manages classic Bluetooth serial-port (SPP) links on Android. initBT must run first: it finds
 * the adapter through check, switches it on and registers scanBTDevice. scanBT then starts
 * discovery, and the receiver reports each new device once. bondOrconnectBT either connects at
 * once or asks for bonding, and the receiver connects when bonding finishes. connect runs a
 * ConnectThread on a new thread, which tries socket.connect up to three times and then blocks in a
 * read loop that passes data to its callback. isConnected, continueConnect and the outer callback
 * are shared across these threads; scanBT, bondOrconnectBT and send each overwrite callback.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import dma.xch.hmi.api.callback.BluetoothCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothControll {
    private final String TAG = "BluetoothControll";
    /**
     * Set only by check. openBT, closeBT and scanBT throw NullPointerException while it is null,
     * so initBT or check must run first.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set true only after a successful socket.connect. Each new ConnectThread and the final failed
     * retry set it false. send refuses to write while it is false.
     */
    private boolean isConnected = false;
    /**
     * The receiver uses this callback for scan results and for the connect that follows bonding.
     * It is whichever callback scanBT, bondOrconnectBT or send stored last.
     */
    private BluetoothCallback callback;
    /**
     * The Serial Port Profile service UUID, used by createRfcommSocketToServiceRecord.
     */
    private final UUID BT_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ConnectThread connectThread;
    /**
     * Bond-state changes for this device alone make the receiver act. The field is never cleared,
     * so a later bond change of the same device acts again.
     */
    private BluetoothDevice bondDevice;
    /**
     * Recreated empty by each scanBT, so devices from earlier scans are reported again. It stays
     * null until the first scan, and the receiver then skips ACTION_FOUND.
     */
    private ArrayList<BluetoothDevice> foundedDeviceList;
    private Context context;

    /**
     * Stores context before the null check. Returns false, with nothing enabled or registered,
     * when no adapter exists.
     */
    public boolean initBT(Context context) {
        this.context = context;
        if (context == null) {
            throw new NullPointerException();

        }
        if (check(context)) {
            openBT();
            registDeviceFoundedMonitor(context);
            return true;
        } else {
            return false;
        }

    }

    /**
     * context is set only by initBT, so calling this before initBT throws. It closes the newest
     * connection, then stops the receiver from delivering scan and bond events.
     */
    public void bTDestory() {
        Log.i(TAG, "bTDestory()");
        if (context == null) {
            throw new NullPointerException();
        }
        if (connectThread != null) {
            connectThread.close();
        }
        context.unregisterReceiver(scanBTDevice);
    }

    /**
     * BluetoothAdapter.enable only starts switching the adapter on, so it may still be off when
     * this returns.
     */
    @SuppressLint("NewApi")
    public void openBT() {
        if (bluetoothAdapter == null) {
            throw new NullPointerException();
        }
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Only turns the adapter off; it does not close connectThread.
     */
    @SuppressLint("NewApi")
    public void closeBT() {
        if (bluetoothAdapter == null) {
            throw new NullPointerException();
        }
        bluetoothAdapter.disable();
    }

    public void disconnectBT() {
        if (connectThread != null) {
            connectThread.close();
        }
    }

    /**
     * If the adapter is off, openingBT is only a notice; this method does not enable the adapter
     * before startDiscovery.
     */
    @SuppressLint("NewApi")
    public void scanBT(BluetoothCallback callback) {
        Log.i(TAG, "spp scan...");
        this.callback = callback;
        if (bluetoothAdapter == null) {
            throw new NullPointerException();
        }
        foundedDeviceList = new ArrayList<BluetoothDevice>();
        if (!bluetoothAdapter.isEnabled()) {
            callback.openingBT("???????,?????????...");
        }

        bluetoothAdapter.startDiscovery();
    }

    /**
     * Five actions are registered, but onReceive acts only on ACTION_FOUND and
     * ACTION_BOND_STATE_CHANGED. Adapter state and scan-mode changes fall through the switch.
     */
    private void registDeviceFoundedMonitor(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(scanBTDevice, filter);
    }

    /**
     * A bonded device is connected at once. Otherwise bonding is requested on API 19+ only, and
     * the connection to this device then starts from ACTION_BOND_STATE_CHANGED in the receiver,
     * with this callback.
     */
    @SuppressLint("NewApi")
    public void bondOrconnectBT(BluetoothDevice device,
                                BluetoothCallback callback) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            Log.i(TAG, "spp connect...");
            connect(device, callback);
        } else {
            // Below API 19 an unbonded device gets no bond, no connect and no callback.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Log.i(TAG, "spp createBond...");
                bondDevice = device;
                this.callback = callback;
                device.createBond();
            }

        }
    }

    /**
     * Every call closes and replaces connectThread, so disconnectBT, send and bTDestory act only
     * on the newest connection.
     */
    public void connect(BluetoothDevice device, BluetoothCallback callback) {
        if (connectThread != null) {
            connectThread.close();
        }
        // The constructor runs on the caller's thread: it builds the RFCOMM socket and resets
        // isConnected and continueConnect. Only the blocking connect and the read loop run on the
        // new thread.
        connectThread = new ConnectThread(device, callback);
        new Thread(connectThread).start();
    }

    /**
     * Throws NullPointerException before the first connect. The write result arrives later through
     * sendSuccess or sendFail on a worker thread.
     */
    public void send(final byte[] sendBytes, final BluetoothCallback callback) {
        this.callback = callback;
        if (connectThread == null) {
            throw new NullPointerException();
        }

        connectThread.send(sendBytes, callback);
    }

    /**
     * Sets bluetoothAdapter as a side effect. It uses BluetoothManager on API 18 and above, and
     * getDefaultAdapter below that.
     */
    @SuppressLint("NewApi")
    public boolean check(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= 18) {

            bluetoothAdapter = bluetoothManager.getAdapter();
        } else
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * stopConnect clears it and every new ConnectThread sets it back to true. It is checked only
     * after socket.connect returns or throws, so it cannot cut short an attempt that is already
     * blocking.
     */
    private boolean continueConnect = true;

    /**
     * Closes neither the socket nor an active read loop. It only affects the outcome of a connect
     * attempt still in progress.
     */
    public void stopConnect() {
        continueConnect = false;
    }

    /**
     * Holds one connection's socket, streams and read loop. close shuts them down; connect closes
     * the old instance before replacing it.
     */
    class ConnectThread implements Runnable {
        private BluetoothSocket socket;
        private InputStream is;
        private OutputStream os;
        private BluetoothDevice device;
        private BluetoothCallback callback;
        /**
         * close clears it. The read loop checks it only between reads.
         */
        private boolean stilRecevier = true;

        /**
         * If createRfcommSocketToServiceRecord throws, socket stays null and connectFail is sent
         * on the calling thread. run then does nothing.
         */
        @SuppressLint("NewApi")
        public ConnectThread(BluetoothDevice device,
                             BluetoothCallback callback) {
            try {
                if (socket != null && isConnected) {
                    close();
                }
                connectCount = 0;
                isConnected = false;
                continueConnect = true;
                this.device = device;
                this.callback = callback;
                socket = device.createRfcommSocketToServiceRecord(BT_UUID);

                Method m = device.getClass().getDeclaredMethod(
                        "createRfcommSocket", int.class);

                BluetoothSocket socket = (BluetoothSocket) m.invoke(device, 1);
                Log.i(TAG, "???Socket:" + socket);

            } catch (IOException e) {
                isConnected=false;
                e.printStackTrace();
                callback.connectFail(e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        /**
         * Everything from here runs on the thread started by connect: waits, retries, callbacks
         * and the read loop.
         */
        @Override
        @SuppressLint("NewApi")
        public void run() {
            // Without a socket the constructor has already reported connectFail.
            if (socket != null) {
                multipleConnect();
            }
        }

        /**
         * Counts failed attempts for this thread. With MAX_CONNECT_COUNT at 3, failures one and
         * two retry and the third reports connectFail and closes.
         */
        int connectCount = 0;
        private final int MAX_CONNECT_COUNT = 3;

        /**
         * Each attempt waits 1 s first, and retries recurse, so a device that never answers costs
         * three attempts and about 3 s of sleep. On success this call does not return until the
         * read loop ends. An interrupt during the sleep ends it with no callback.
         */
        public void multipleConnect() {
            try {
                // Discovery is cancelled before each attempt because an active scan slows or
                // disrupts an RFCOMM connect.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                Thread.sleep(1000);
                socket.connect();
                // After stopConnect, a connect that still succeeds is closed and reports nothing to
                // the callback.
                if (!continueConnect) {
                    close();
                    return;
                }
                callback.connectSuccess(device);
                Log.i(TAG, "????!");
                isConnected = true;
                connectCount = 0;
                recevier();
            } catch (IOException e) {
                // After stopConnect a failure is dropped: no retry, no connectFail and no close
                // here.
                if (!continueConnect) {
                    return;
                }
                connectCount++;
                if (connectCount >= MAX_CONNECT_COUNT) {
                    Log.i(TAG, "????????!");
                    e.printStackTrace();
                    isConnected = false;
                    Log.i(TAG, "????:" + e.getMessage());
                    callback.connectFail(e.getMessage());
                    close();
                } else {
                    Log.i(TAG, "?" + connectCount + "???!");
                    multipleConnect();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks the connection on the caller's thread, where a refusal is reported synchronously.
         * Each accepted call then writes on its own thread, so two quick sends may reach the
         * socket in either order.
         */
        public void send(final byte[] sendBytes, final BluetoothCallback callback) {
            if (socket == null || !isConnected) {
                callback.sendFail("???!");
                return;
            }
            new Thread(new Runnable() {

                @Override
                @SuppressLint("NewApi")
                public void run() {

                    try {
                        // Kept in a field so close can shut the output stream too.
                        os = socket.getOutputStream();
                        os.write(sendBytes);
                        os.flush();
                        callback.sendSuccess(sendBytes, sendBytes.length);
                    } catch (IOException e) {
                        callback.sendFail(e.getMessage());
                        e.printStackTrace();
                        // A failed write closes the whole connection, which also ends the read
                        // loop.
                        close();
                    }
                }
            }).start();
        }

        /**
         * Blocks the connect thread. The loop ends only when close clears stilRecevier, or read
         * throws or reaches the end of the stream. Throws RuntimeException if called while not
         * connected.
         */
        @SuppressLint("NewApi")
        public void recevier() {
            if (socket != null && isConnected) {
                try {
                    is = socket.getInputStream();
                    // The same 1024-byte buffer is reused for every read, and only its first len
                    // bytes are new. The callback gets this array each time, so it must copy the
                    // bytes before the next read overwrites them.
                    byte[] content = new byte[1024];
                    int len = 0;
                    while (stilRecevier) {
                        if ((len = is.read(content)) != -1) {
                            Log.i(TAG, "recevied..." + content + "--" + len);
                            callback.recevier(content, len);
                        } else {
                            // End of stream is treated as an error, so the same catch closes the
                            // socket and reports recevierFail, then disconnected.
                            throw new IOException("end of stream");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "recevierFail..." + e.getMessage());
                    close();
                    callback.recevierFail(e.getMessage());
                    callback.disconnected();
                }
            } else {
                throw new RuntimeException();
            }
        }

        /**
         * Clears stilRecevier first, so the loop stops after its current read. Closes input,
         * output and socket in that order; if one close throws, the rest are skipped. It does not
         * change isConnected.
         */
        public void close() {
            try {
                stilRecevier = false;
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A receiver registered with registerReceiver runs on the main thread, so callbacks from here
     * arrive there.
     */
    BroadcastReceiver scanBTDevice = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The adapter actions carry no EXTRA_DEVICE, so device is null for them. Their cases
            // are absent from the switch, which never touches device for them.
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    Log.i(TAG, "API????!" + device.getName());
                    if (device != null && foundedDeviceList != null) {

                        // BluetoothDevice.equals compares hardware addresses, so each device is
                        // reported at most once per scan.
                        if (!foundedDeviceList.contains(device)) {
                            foundedDeviceList.add(device);
                            callback.scanResult(device);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

                    // Bonding that bondOrconnectBT asked for connects once it finishes; a bond that
                    // ends in BOND_NONE is reported as a connect failure. Other devices are left.
                    if (!device.equals(bondDevice)) {
                        break;
                    }
                    // BOND_BONDING matches neither branch, so only the final state acts.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                        connect(device, callback);
                    } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        callback.connectFail("????!");

                    }
                    break;
                // Pairing requests are received but ignored here.
                case BluetoothDevice.ACTION_PAIRING_REQUEST:

                    break;
            }
        }
    };
}
