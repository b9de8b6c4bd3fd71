/*
 * Drives the HMI client's Wi-Fi calls and the WifiUtil helper against Robolectric's shadow
 * WifiManager, then checks the system state they leave. The callback records scan maps and connect
 * events into two lists that the assertions read. The first test takes Wi-Fi through a fixed
 * order: off and on, scan, connect, a failed add, disconnect and teardown. The second installs a
 * shadow whose saved-network list is null, then checks how WEP and unknown-security networks are
 * configured.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import dma.xch.hmi.api.callback.WifiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A singleton, so any state it keeps can carry from one test method to the next, unlike the
	 * per-instance lists below.
	 */
	private final HmiClient client = HmiClient.getInstance();
	private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final List<String> events = new ArrayList<String>();
	private final List<Map<ScanResult, Boolean>> scans = new ArrayList<Map<ScanResult, Boolean>>();

	private final WifiCallback callback = new WifiCallback() {
		public void scanResult(Map<ScanResult, Boolean> wifiAndEncrypt) { scans.add(wifiAndEncrypt); }
		public void connectSuccess() { events.add("connectSuccess"); }
		public void connectTimeOut() { events.add("connectTimeOut"); }
	};

	/**
	 * Only SSID, signal level and capabilities are set, which is all the client's sorting and
	 * encryption check read here.
	 */
	private static ScanResult network(String ssid, int level, String capabilities) {
		ScanResult sr = new ScanResult();
		sr.SSID = ssid;
		sr.level = level;
		sr.capabilities = capabilities;
		return sr;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to receivers registered there before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanConnectDisconnectAndDestroy() {
		client.initSDK();
		client.initWifi(app);
		client.closeWifi();
		assertFalse(wm.isWifiEnabled());
		client.openWifi();
		assertTrue(wm.isWifiEnabled());

		ScanResult home = network("Home", -40, "[WPA2-PSK-CCMP][ESS]");
		ScanResult cafe = network("Cafe", -70, "[ESS]");
		ScanResult lab = network("Lab", -55, "[WEP-40][ESS]");
		// The empty-SSID entry is absent from the expected map below, so the client drops it; the
		// rest come back by signal, strongest first: -40, -55, -70.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>(Arrays.asList(cafe, network("", -30, "[ESS]"), home, lab)));
		client.closeWifi();
		// Wi-Fi was just closed, so the scan itself must turn it back on for the next assertion to
		// hold.
		client.scanWifi(callback);
		assertTrue(wm.isWifiEnabled());
		// Robolectric's WifiManager broadcasts the scan results itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, scans.size());
		assertEquals(Arrays.asList(home, lab, cafe), new ArrayList<ScanResult>(scans.get(0).keySet()));
		// WPA2 and WEP count as encrypted; the bare "[ESS]" entry does not.
		assertEquals(Arrays.asList(true, true, false), new ArrayList<Boolean>(scans.get(0).values()));

		client.connectWifi(home, "secret", callback);
		// The shadow started with no saved networks, so index 0 is the one connectWifi just added,
		// with SSID and key wrapped in quotes.
		WifiConfiguration added = wm.getConfiguredNetworks().get(0);
		assertEquals("\"Home\"", added.SSID);
		assertEquals("\"secret\"", added.preSharedKey);
		assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// The network id matches the added configuration, so the client's receiver treats this
		// state change as its own connection.
		WifiInfo connected = new WifiInfo.Builder().setSsid("Home".getBytes()).setNetworkId(added.networkId).build();
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, connected));
		assertEquals(Arrays.asList("connectSuccess"), events);
		// A network the system will not add leaves the current one enabled.
		shadowOf(wm).setAddNetworkFailure();
		client.connectWifi(cafe, null, callback);
		assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// disconnectWifi needs the current connection info to know which network id to disable.
		shadowOf(wm).setConnectionInfo(connected);
		client.disconnectWifi();
		assertFalse(shadowOf(wm).isNetworkEnabled(added.networkId));

		client.destoryWifi();
		// Teardown must unregister the network-state receiver, leaving none for that action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
	}

	/** Saved networks read while Wi-Fi is still turning on, when the system gives none. */
	@Implements(WifiManager.class)
	public static class TurningOnShadow extends ShadowWifiManager {
		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			return null;
		}
	}

	/**
	 * Looks up the saved configuration for the network id most recently enabled.
	 */
	private WifiConfiguration lastEnabled() {
		return shadowOf(wm).getWifiConfiguration(shadowOf(wm).getLastEnabledNetwork().first);
	}

	@Test
	@Config(shadows = TurningOnShadow.class)
	public void wifiUtilConfiguresWepAndUnknownNetworks() {
		assertTrue(WifiUtil.judgeIsEncrypt(network("Lab", -55, "[WEP][ESS]")));
		WifiUtil.connectToWifiWithInfo(app, "Lab", SecurityType.WEP, "abcde");
		assertTrue(lastEnabled().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"abcde\"", lastEnabled().wepKeys[0]);
		WifiUtil.connectToWifiWithInfo1(app, "Shed", SecurityType.WEP, "fghij");
		assertTrue(lastEnabled().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"fghij\"", lastEnabled().wepKeys[0]);
		// With unknown security and a password, the network is configured for RSN, the WPA2
		// protocol.
		WifiUtil.connectToWifiWithInfo1(app, "Home", SecurityType.UNKNOWN, "secret");
		WifiConfiguration home = lastEnabled();
		assertTrue(home.allowedProtocols.get(WifiConfiguration.Protocol.RSN));

		// A network the system will not add leaves the current one enabled.
		shadowOf(wm).setAddNetworkFailure();
		WifiUtil.connectToWifiWithInfo(app, "Bad", SecurityType.WPA2, "secret");
		assertEquals(home.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}
}
