/*
 * Mutable holder for one Ethernet interface's settings: name, addressing mode, IP, gateway,
 * netmask, DNS, route and HTTP proxy fields, all strings. A new instance is in DHCP mode with
 * every other field null. setConnectMode is the only setter that checks its input.
 */
package dma.xch.hmi.api;

public class EthernetDevInfo {

	public static final String ETHERNET_CONN_MODE_DHCP = "dhcp";
	public static final String ETHERNET_CONN_MODE_MANUAL = "manual";

	private String dev_name = null;
	private String ipaddr = null;
	private String gateway;
	private String netmask;
	private String dns = null;
	private String route = null;
	private String mode;
	private String proxyIp;
	private String proxyPort;
	private String proxyExclusionList;

	public EthernetDevInfo() {
		route = null;
		netmask = null;
		mode = EthernetDevInfo.ETHERNET_CONN_MODE_DHCP;
		proxyIp = null;
		proxyPort = null;
		gateway = null;
	}

	public void setIfName(String ifname) {

		dev_name = ifname;
	}

	public String getIfName() {

		return dev_name;
	}

	public void setIpAddress(String ip) {

		ipaddr = ip;
	}

	public String getIpAddress() {

		return ipaddr;
	}

	public void setGateway(String gw) {

		gateway = gw;
	}

	public String getGateway() {

		return gateway;
	}

	public void setNetMask(String ip) {

		netmask = ip;
	}

	public String getNetMask() {

		return netmask;
	}

	public void setRouteAddr(String route) {
		this.route = route;
	}

	public String getRouteAddr() {
		return route;
	}

	public void setDnsAddr(String dns) {
		this.dns = dns;
	}

	public String getDnsAddr() {
		return dns;
	}

	public void setProxyAddr(String ip) {

		proxyIp = ip;
	}

	public String getProxyAddr() {

		return proxyIp;
	}

	public void setProxyPort(String port) {

		proxyPort = port;
	}

	public String getProxyPort() {

		return proxyPort;
	}

	public String getProxyExclusionList() {
		return proxyExclusionList;
	}

	public void setProxyExclusionList(String proxyExclusionList) {
		this.proxyExclusionList = proxyExclusionList;
	}

	/**
	 * Accepts only "dhcp" or "manual"; any other value returns false and keeps the old mode. Null
	 * throws NullPointerException.
	 */
	public boolean setConnectMode(String mode) {

		if (!mode.equals(ETHERNET_CONN_MODE_DHCP) && !mode.equals(ETHERNET_CONN_MODE_MANUAL)) {
			return false;
		}
		this.mode = mode;
		return true;
	}

	public String getConnectMode() {

		return mode;
	}
}
