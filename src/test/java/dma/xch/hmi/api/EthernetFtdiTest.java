/*
 * Robolectric tests of HmiClient's Ethernet and FTDI paths. Ethernet state is faked by adding a
 * connected Ethernet network with hand-built link properties to the shadow ConnectivityManager,
 * and saved settings are read back through getSaveConfig. The FTDI test adds shadow USB devices
 * and expects bytes sent to come back through the data callback.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Looper;
import android.provider.Settings;

import dma.xch.hmi.api.callback.FtDataCallBack;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EthernetFtdiTest {
	/** No such interface exists, so nothing here touches this machine's network. */
	private static final String IFACE = "ethtest9";
	private final Application app = RuntimeEnvironment.getApplication();
	private final HmiClient client = HmiClient.getInstance();

	@Before
	public void init() {
		client.initSDK();
		// initEth runs before each test so every one uses the same preferences-backed controller.
		client.initEth(app);
	}

	private void connectEthernet() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = ShadowNetwork.newInstance(7);
		// Marks the network connected and of Ethernet type, the two checks getEthernetNetwork
		// makes.
		shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		LinkProperties lp = new LinkProperties();
		lp.setInterfaceName(IFACE);
		// Prefix 24 must come back as the netmask 255.255.255.0.
		lp.addLinkAddress(new LinkAddress("192.168.7.20/24"));
		// A null prefix makes this a default route, which is where the gateway is taken from.
		lp.addRoute(new RouteInfo((IpPrefix) null, InetAddress.getByName("192.168.7.1"), IFACE));
		lp.setDnsServers(Arrays.asList(InetAddress.getByName("192.168.7.2")));
		shadowOf(cm).setLinkProperties(network, lp);
	}

	@Test
	public void staticConfigIsSavedAndReadBack() {
		// Arguments are interface, mode, IP, DNS, netmask and gateway, as the assertions below map
		// them.
		client.configEth(IFACE, EthernetAPI.STATIC_IP, "10.9.8.7", "10.9.8.1", "255.255.255.0", "10.9.8.254");
		// Idles the main looper so anything configEth posted there has run before reading back.
		shadowOf(Looper.getMainLooper()).idle();
		EthernetDevInfo saved = client.getSaveConfig();
		assertEquals(IFACE, saved.getIfName());
		assertEquals(EthernetDevInfo.ETHERNET_CONN_MODE_MANUAL, saved.getConnectMode());
		assertEquals("10.9.8.7", saved.getIpAddress());
		assertEquals("10.9.8.1", saved.getDnsAddr());
		assertEquals("255.255.255.0", saved.getNetMask());
		assertEquals("10.9.8.254", saved.getGateway());

		// A DHCP save with null addresses removes the stored IP, so it reads back as null.
		client.configEth(IFACE, EthernetAPI.DHCP, null, null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EthernetDevInfo.ETHERNET_CONN_MODE_DHCP, client.getSaveConfig().getConnectMode());
		assertNull(client.getSaveConfig().getIpAddress());
	}

	@Test
	public void staticConfigWithoutIpIsRefused() {
		// An empty IP must be refused with a toast and nothing stored.
		client.configEth(IFACE, EthernetAPI.STATIC_IP, "", "10.9.8.1", "255.255.255.0", "10.9.8.254");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IP地址、子网掩码、网关不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(client.getSaveConfig().getIpAddress());
	}

	@Test
	public void connectionStateAndLiveConfig() throws Exception {
		// Before the fake network exists there is no Ethernet, and the live info is null.
		assertFalse(client.isEthernetConnect());
		assertNull(client.getEthConfigInfo());
		connectEthernet();
		assertTrue(client.isEthernetConnect());
		EthernetDevInfo live = client.getEthConfigInfo();
		assertEquals(IFACE, live.getIfName());
		assertEquals("192.168.7.20", live.getIpAddress());
		assertEquals("255.255.255.0", live.getNetMask());
		assertEquals("192.168.7.1", live.getGateway());
		assertEquals("192.168.7.2", live.getDnsAddr());
	}

	@Test
	public void proxyIsSavedAndAppliedOnlyWhenConnected() throws Exception {
		// Without a connection the proxy is refused with a toast and the global setting stays
		// unset.
		client.setEthProxy(true, "proxy.test", "3128", "localhost");
		assertEquals("请先连接以太网！", ShadowToast.getTextOfLatestToast());
		assertNull(Settings.Global.getString(app.getContentResolver(), Settings.Global.HTTP_PROXY));

		connectEthernet();
		client.setEthProxy(true, "proxy.test", "3128", "localhost");
		assertEquals("proxy.test:3128", Settings.Global.getString(app.getContentResolver(), Settings.Global.HTTP_PROXY));
		assertEquals("localhost", client.getSaveConfig().getProxyExclusionList());
		// Disabling the proxy clears the global setting to null.
		client.setEthProxy(false, null, null, null);
		assertNull(Settings.Global.getString(app.getContentResolver(), Settings.Global.HTTP_PROXY));
	}

	@Test
	public void deviceNamesAreTheSystemsEthernetInterfaces() throws Exception {
		// The expectation is rebuilt from the host machine's own interfaces, so the test holds
		// whatever interfaces it has.
		List<String> expected = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (ni.getName().startsWith("eth")) {
				expected.add(ni.getName());
			}
		}
		Collections.sort(expected);
		assertEquals(expected, Arrays.asList(client.getDeviceNameArray()));
	}

	@Test
	public void ftdiDeviceLoopsSentBytesBack() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		FtDataCallBack cb = new FtDataCallBack() {
			public synchronized void FtData(int len, byte[] data) {
				received.write(data, 0, len);
			}
		};
		assertTrue(client.initFtlib(app, cb));
		// No USB devices yet, so the count is 0 and connectFt returns -1.
		assertEquals(0, client.createDeviceList());
		assertEquals(-1, client.connectFt());

		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x1234), true);
		// Two USB devices are added, but the count that follows expects only one to be seen as an
		// FTDI device.
		shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x0403), true);
		assertEquals(1, client.createDeviceList());
		assertEquals(0, client.connectFt());
		assertEquals(0, client.setConfig(115200, (byte) 8, (byte) 0, (byte) 0, (short) 0));
		byte[] msg = "hello ftdi".getBytes();
		assertEquals(msg.length, client.SendMessage(msg, msg.length));
		// Waits up to 200 rounds of 10 ms for the read thread to deliver all the bytes.
		for (int i = 0; i < 200 && received.size() < msg.length; i++) {
			Thread.sleep(10);
		}
		// FtData is synchronized on the callback, so locking it here sees everything the read
		// thread wrote.
		synchronized (cb) {
			assertArrayEquals(msg, received.toByteArray());
		}
		assertTrue(client.disConnectFt());
		// After disconnecting no device is open, so sending returns -1.
		assertEquals(-1, client.SendMessage(msg, msg.length));
	}

	private static UsbDevice usbDevice(int vendorId) {
		// vendorId & 7 gives each device its own path: 0x1234 ends in 4 and 0x0403 in 3.
		return new UsbDevice.Builder("/dev/bus/usb/001/00" + (vendorId & 7), vendorId, 0x6001, 0, 0, 0, "maker",
				"serial", "1.0", new UsbConfiguration[0], "A1", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}
}
