/*
 * Stores one Ethernet configuration in the ethernet_config preferences and turns it into system
 * changes: resetInterface reads the saved values back and runs ifconfig, route or dhcpcd through a
 * root shell, and setProxy writes the saved proxy into the global HTTP proxy setting.
 * updateDevInfo is the only method that writes those keys, so callers save first and apply
 * afterwards. getDhcpInfo instead reports what the connected Ethernet network has right now, read
 * from ConnectivityManager, with only the mode taken from the saved settings. The preferences and
 * the ConnectivityManager are fetched once in the constructor and shared by every method.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the Ethernet settings in SharedPreferences and applies them to the system.
 */
public class EthernetControll {
	private final String TAG = "EthernetControll";
	private static final String PREFS_NAME = "ethernet_config";
	private static final String KEY_DEV_NAME = "dev_name";
	private static final String KEY_MODE = "mode";
	private static final String KEY_IP = "ip";
	private static final String KEY_DNS = "dns";
	private static final String KEY_NETMASK = "netmask";
	private static final String KEY_GATEWAY = "gateway";
	private static final String KEY_PROXY_ADDR = "proxy_addr";
	private static final String KEY_PROXY_PORT = "proxy_port";
	private static final String KEY_PROXY_EXCLUSION = "proxy_exclusion";

	/**
	 * Kept only for the content resolver in setProxy; destoryEth sets it and cm to null.
	 */
	private Context context;
	private SharedPreferences sp;
	private ConnectivityManager cm;

	public EthernetControll(Context context) {
		this.context = context;
		// The file is private to the app and is the single store read by getSavedConfig and the
		// getSharedPre* methods.
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The connected Ethernet network, or null.
	 */
	private Network getEthernetNetwork() {
		// Returns the first network that is both of Ethernet type and connected, so a network that
		// is only connecting does not count.
		for (Network network : cm.getAllNetworks()) {
			NetworkInfo info = cm.getNetworkInfo(network);
			if (info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET && info.isConnected()) {
				return network;
			}
		}
		return null;
	}

	public boolean isEthernetConnect() {
		return getEthernetNetwork() != null;
	}

	/**
	 * The names of the system's Ethernet interfaces (eth*), sorted.
	 */
	public String[] getDeviceNameList() {
		List<String> names = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.getName().startsWith("eth")) {
					names.add(ni.getName());
				}
			}
		} catch (SocketException e) {
			// On failure the names found so far are still sorted and returned, possibly none.
			e.printStackTrace();
		}
		// The sort is by string, so "eth10" comes before "eth2".
		Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The live address, netmask, gateway and DNS of the connected Ethernet interface; null when
	 * Ethernet is not connected.
	 */
	public EthernetDevInfo getDhcpInfo() {
		Network network = getEthernetNetwork();
		LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
		if (lp == null) {
			return null;
		}
		EthernetDevInfo info = new EthernetDevInfo();
		info.setIfName(lp.getInterfaceName());
		// The mode is the saved one, not something read from the link, and it is DHCP when nothing
		// was saved.
		info.setConnectMode(getSharedPreMode());
		for (LinkAddress la : lp.getLinkAddresses()) {
			// Only the first IPv4 address is reported; IPv6 addresses are skipped, and the IP and
			// netmask stay unset when there is none.
			if (la.getAddress() instanceof Inet4Address) {
				info.setIpAddress(la.getAddress().getHostAddress());
				// A prefix of 0 is handled apart because Java masks the shift count to five bits:
				// -1 << 32 is still -1, which would give 255.255.255.255. For /24, -1 << 8 is
				// 0xFFFFFF00, printed as 255.255.255.0.
				int mask = la.getPrefixLength() == 0 ? 0 : -1 << (32 - la.getPrefixLength());
				info.setNetMask((mask >>> 24) + "." + (mask >> 16 & 0xff) + "." + (mask >> 8 & 0xff) + "." + (mask & 0xff));
				break;
			}
		}
		for (RouteInfo route : lp.getRoutes()) {
			// Takes the gateway of the first default route with an IPv4 gateway.
			if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
				info.setGateway(route.getGateway().getHostAddress());
				break;
			}
		}
		// Only the first DNS server is kept, of either address family.
		for (InetAddress dns : lp.getDnsServers()) {
			info.setDnsAddr(dns.getHostAddress());
			break;
		}
		return info;
	}

	/**
	 * Keys never saved come back null, except the mode, which defaults to DHCP.
	 */
	public EthernetDevInfo getSavedConfig() {
		EthernetDevInfo info = new EthernetDevInfo();
		info.setIfName(sp.getString(KEY_DEV_NAME, null));
		info.setConnectMode(getSharedPreMode());
		info.setIpAddress(getSharedPreIpAddress());
		info.setDnsAddr(getSharedPreDnsAddress());
		info.setNetMask(sp.getString(KEY_NETMASK, null));
		info.setGateway(sp.getString(KEY_GATEWAY, null));
		info.setProxyAddr(getSharedPreProxyAddress());
		info.setProxyPort(getSharedPreProxyPort());
		info.setProxyExclusionList(getSharedPreProxyExclusionList());
		return info;
	}

	public void updateDevInfo(EthernetDevInfo info) {
		// putString with a null value removes the key, so saving a DHCP setup with null addresses
		// clears the old static ones. commit writes at once, before this method returns.
		sp.edit().putString(KEY_DEV_NAME, info.getIfName())
				.putString(KEY_MODE, info.getConnectMode())
				.putString(KEY_IP, info.getIpAddress())
				.putString(KEY_DNS, info.getDnsAddr())
				.putString(KEY_NETMASK, info.getNetMask())
				.putString(KEY_GATEWAY, info.getGateway())
				.putString(KEY_PROXY_ADDR, info.getProxyAddr())
				.putString(KEY_PROXY_PORT, info.getProxyPort())
				.putString(KEY_PROXY_EXCLUSION, info.getProxyExclusionList())
				.commit();
	}

	public String getSharedPreMode() {
		return sp.getString(KEY_MODE, EthernetDevInfo.ETHERNET_CONN_MODE_DHCP);
	}

	public String getSharedPreIpAddress() {
		return sp.getString(KEY_IP, null);
	}

	public String getSharedPreDnsAddress() {
		return sp.getString(KEY_DNS, null);
	}

	public String getSharedPreProxyAddress() {
		return sp.getString(KEY_PROXY_ADDR, null);
	}

	public String getSharedPreProxyPort() {
		return sp.getString(KEY_PROXY_PORT, null);
	}

	public String getSharedPreProxyExclusionList() {
		return sp.getString(KEY_PROXY_EXCLUSION, null);
	}

	/**
	 * Brings the saved interface up with the saved settings, through a root shell. Returns whether
	 * the commands succeeded.
	 */
	public boolean resetInterface() {
		EthernetDevInfo info = getSavedConfig();
		String ifName = info.getIfName();
		String command;
		// Any mode other than manual, including the DHCP default, takes the dhcpcd branch.
		if (EthernetDevInfo.ETHERNET_CONN_MODE_MANUAL.equals(info.getConnectMode())) {
			command = "ifconfig " + ifName + " " + info.getIpAddress() + " netmask " + info.getNetMask() + " up"
					+ " && route add default gw " + info.getGateway() + " dev " + ifName;
			if (!TextUtils.isEmpty(info.getDnsAddr())) {
				command += " && setprop net.dns1 " + info.getDnsAddr();
			}
		} else {
			command = "ifconfig " + ifName + " up && dhcpcd " + ifName;
		}
		ShellUtils.CommandResult result = ShellUtils.execCommand(command, true);
		Log.i(TAG, "resetInterface " + ifName + ": " + result.result);
		// execCommand reports -1 when the shell cannot be started, so that case also returns
		// false.
		return result.result == 0;
	}

	/**
	 * Sets the system's HTTP proxy from the saved settings; an empty host clears it.
	 */
	public boolean setProxy() {
		String host = getSharedPreProxyAddress();
		// Host proxy.test and port 3128 give "proxy.test:3128"; a null value clears the setting.
		String proxy = TextUtils.isEmpty(host) ? null : host + ":" + getSharedPreProxyPort();
		return Settings.Global.putString(context.getContentResolver(), Settings.Global.HTTP_PROXY, proxy);
	}

	/**
	 * Drops the references to the system services; the saved settings stay.
	 */
	public void destoryEth() {
		// sp is kept, so the getSharedPre* reads still work afterwards, but the methods that use
		// cm or context need a new instance.
		cm = null;
		context = null;
	}
}
