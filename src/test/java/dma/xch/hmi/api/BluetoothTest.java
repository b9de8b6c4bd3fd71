/*
 * Robolectric tests driving HmiClient's classic (SPP) and BLE Bluetooth paths against shadow
 * adapters, devices, sockets and GATT clients. Every callback is recorded as a text line in the
 * shared events list, and await runs the main looper until the expected line appears, since
 * connects and reads finish on other threads and report later. Socket data is injected through the
 * shadow socket's input feeder and read back from its output sink, and GATT events are fired by
 * hand on the shadow device and GATT client.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dma.xch.hmi.api.callback.BluetoothBleCallBack;
import dma.xch.hmi.api.callback.BluetoothCallback;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HmiClient client = HmiClient.getInstance();
	/**
	 * Synchronized because callbacks add to it from worker threads while the test thread reads it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private BluetoothAdapter adapter;

	@Before
	public void init() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// HmiClient is a shared singleton, so each test sets it up again.
		client.initSDK();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Runs the UI thread until the event comes, within seconds. */
	private void await(String event) throws InterruptedException {
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no " + event + " in " + events, events.contains(event));
	}

	/**
	 * Records each call as one event; the tests compare against these strings.
	 */
	private final BluetoothCallback spp = new BluetoothCallback() {
		public void openingBT(String msg) { events.add("openingBT"); }
		public void scanResult(BluetoothDevice device) { events.add("found " + device.getAddress()); }
		public void connectSuccess(BluetoothDevice device) { events.add("connected " + device.getAddress()); }
		public void connectFail(String msg) { events.add("connectFail"); }
		public void sendSuccess(byte[] sendBytes, int len) { events.add("sent " + new String(sendBytes, 0, len)); }
		public void sendFail(String msg) { events.add("sendFail"); }
		public void recevier(byte[] data, int len) { events.add("received " + new String(data, 0, len)); }
		public void recevierFail(String msg) { events.add("recevierFail"); }
		public void disconnected() { events.add("disconnected"); }
	};

	@Test
	public void sppScanConnectSendReceive() throws Exception {
		assertTrue(client.initBT(app));
		// closeBT and openBT switch the real shadow adapter, checked after each call.
		client.closeBT();
		assertFalse(adapter.isEnabled());
		client.openBT();
		assertTrue(adapter.isEnabled());

		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		client.scanSpp(spp);
		assertTrue(adapter.isDiscovering());
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		app.sendBroadcast(found);
		// The same device is broadcast twice, and the single "found" line shows the scan reports a
		// device only once.
		app.sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("found 00:11:22:33:44:55"), events);

		// Already bonded, so connectSpp goes on to connect instead of waiting for a bond
		// broadcast.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		client.connectSpp(device, spp);
		await("connected 00:11:22:33:44:55");
		// Asks for the socket again to reach the shadow socket the client connected with.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// Bytes fed in here come out of the client's read loop as a recevier call.
		shadowOf(socket).getInputStreamFeeder().write("hi".getBytes());
		await("received hi");
		client.sendSpp("yo".getBytes(), spp);
		await("sent yo");
		byte[] out = new byte[2];
		// The sink holds what the client wrote, so reading two bytes proves "yo" reached the
		// socket.
		assertEquals(2, shadowOf(socket).getOutputStreamSink().read(out));
		assertEquals("yo", new String(out));

		client.disconnectBT();
		assertFalse(socket.isConnected());
		// After disconnectBT a send is expected to fail through sendFail instead of throwing.
		client.sendSpp("late".getBytes(), spp);
		await("sendFail");
		client.destoryBT();
		// destoryBT must unregister the discovery receiver, leaving none for ACTION_FOUND.
		assertTrue(shadowOf(app).getReceiversForIntent(found).isEmpty());
	}

	/**
	 * Sets the shadow bond state before building the broadcast, so the receiver sees the new state
	 * on the device too.
	 */
	private Intent bondChanged(BluetoothDevice device, int state) {
		shadowOf(device).setBondState(state);
		return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	@Test
	public void sppConnectsTheDeviceItBondsAndClosesTheOldLink() throws Exception {
		assertTrue(client.initBT(app));
		BluetoothDevice target = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		// The target is not bonded yet, so the connect waits for a bond-state broadcast.
		client.connectSpp(target, spp);
		// A bond of some other device arrives first and must not start a connection to it.
		app.sendBroadcast(bondChanged(other, BluetoothDevice.BOND_BONDED));
		app.sendBroadcast(bondChanged(target, BluetoothDevice.BOND_BONDED));
		await("connected 00:11:22:33:44:55");
		assertFalse(events.contains("connected 66:77:88:99:AA:BB"));

		// Robolectric gives every device the same socket, which the new connect closes at once.
		BluetoothSocket socket = target.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		assertTrue(socket.isConnected());
		client.connectSpp(other, spp);
		assertFalse(socket.isConnected());
	}

	/** Devices whose RFCOMM socket cannot be made. */
	@Implements(BluetoothDevice.class)
	public static class NoSocketShadow extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			throw new IOException("no socket");
		}
	}

	@Test
	@Config(shadows = NoSocketShadow.class)
	public void sppSocketThatCannotBeMadeFailsTheConnect() throws Exception {
		assertTrue(client.initBT(app));
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		client.connectSpp(device, spp);
		// The IOException from socket creation has to reach the caller as connectFail.
		await("connectFail");
	}

	@Test
	public void bleScanConnectSendNotify() throws Exception {
		// Collects each scanSuccess map; only one is expected per scan period.
		final List<Map<BluetoothDevice, Integer>> scans = new ArrayList<Map<BluetoothDevice, Integer>>();
		BluetoothBleCallBack ble = new BluetoothBleCallBack() {
			public void openingBT(String msg) { events.add("openingBT"); }
			public void scanSuccess(Map<BluetoothDevice, Integer> scanMap) { scans.add(scanMap); }
			public void connectSuccess(BluetoothDevice device) {
				events.add("connected " + device.getAddress());
				// Sending from inside connectSuccess checks that the link is usable by the time it
				// reports success.
				client.sendBle(this, "yo".getBytes());
			}
			public void connectFail(String msg) { events.add("connectFail"); }
			public void disconnected() { events.add("disconnected"); }
			public void sendSuccess() { events.add("sent"); }
			public void recevierMsg(String msg) { events.add("received " + msg); }
		};
		assertTrue(client.initBleBT(app));
		BluetoothDevice first = adapter.getRemoteDevice("00:00:00:00:00:01");
		BluetoothDevice second = adapter.getRemoteDevice("00:00:00:00:00:02");
		client.scanBle(ble, 1500);
		// The shadow adapter holds the single LE scan callback that scanBle registered; calling it
		// stands in for radio results.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(first, -60, new byte[0]);
		scan.onLeScan(second, -40, new byte[0]);
		// A repeat of the first device with -30 is ignored: the map keeps insertion order and the
		// first RSSI, so the values stay -60 and -40.
		scan.onLeScan(first, -30, new byte[0]);
		// Advancing the clock by the 1500 ms period ends the scan and delivers the one map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, scans.size());
		assertEquals(Arrays.asList(first, second), new ArrayList<BluetoothDevice>(scans.get(0).keySet()));
		assertEquals(Arrays.asList(-60, -40), new ArrayList<Integer>(scans.get(0).values()));

		client.connectBle(ble, first);
		BluetoothGatt gatt = shadowOf(first).getBluetoothGatts().get(0);
		// Service 0000ffe0 with a write-and-notify characteristic 0000ffe1 carrying the standard
		// 0x2902 client configuration descriptor; the client is expected to find these after
		// discovery.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(
				UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE);
		ch.addDescriptor(ccc);
		service.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(service);
		// The connected state triggers service discovery and the notification setup checked next.
		shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		await("connected 00:00:00:00:00:01");
		// The client must have written the enable-notification value into the descriptor.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
		// Sent from connectSuccess itself.
		assertEquals("yo", new String(shadowOf(gatt).getLatestWrittenBytes()));
		await("sent");
		ch.setValue("hi".getBytes());
		// Delivers a notification by calling the client's own GATT callback, which reports the
		// value as text.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		await("received hi");

		shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		await("disconnected");
		// Connecting again closes the old client, and a failed attempt is reported.
		client.connectBle(ble, first);
		// A second connectBle closes the previous GATT client before opening a new one.
		assertTrue(shadowOf(gatt).isClosed());
		// A disconnect with a failure status while connecting is reported as connectFail, not
		// disconnected.
		shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
		await("connectFail");

		// A scan left running here lets destoryBT prove it stops LE scanning.
		client.scanBle(ble, 5000);
		client.destoryBT();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
