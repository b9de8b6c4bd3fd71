/*
 * Front end for Ethernet settings, backed by an EthernetControll that initEthernet creates;
 * initEthernet must run before any other method. configEtherneet builds an EthernetDevInfo for
 * DHCP or static addressing, carries over the saved proxy settings, and posts the update and
 * interface reset to configHandler. setProxy rebuilds the info from the saved mode, IP and DNS
 * with new proxy values and applies it at once on the caller's thread. Invalid input is shown as a
 * Toast instead of being returned.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class EthernetAPI {

	private final String TAG = "EthernetAPI";
	public static final int DHCP = 0; /* 自动获取IP */
	public static final int STATIC_IP = 1; /* 手动设置IP */
	private EthernetControll ethernetControll;
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread
	 * needs a Looper, and posted work runs there.
	 */
	Handler configHandler = new Handler();
	private Context context;

	/**
	 * 初始化服务
	 */
	public void initEthernet(Context context) {

		Log.i(TAG, "初始化ethernet！");
		this.context = context;
		ethernetControll = new EthernetControll(context);
	}

	/**
	 * 判断连接状态
	 * 
	 * @return 已连接,true
	 */
	public boolean isEthernetConnect() {

		return ethernetControll.isEthernetConnect();
	}

	/**
	 * 获取当前以太网配置信息
	 * 
	 * @return 以太网配置信息
	 */
	public EthernetDevInfo checkEthernet() {

		Log.i(TAG, "check Ethernet");
		return ethernetControll.getDhcpInfo();
	}
	
	/**
	 * 获取到的设备名称
	 * @return 设备名称
	 */
	public String[] getDeviceNameArray(){
		return ethernetControll.getDeviceNameList();
	}

	/**
	 * 请求保存的配置文件
	 */
	public EthernetDevInfo getSavedConfig() {

		return ethernetControll.getSavedConfig();
	}

	/**
	 * 设置IP等信息
	 */
	public void configEtherneet(String ethDeviceName, int connectionType,
			String ip, String dns, String netMask, String gateway) {

		EthernetDevInfo info = new EthernetDevInfo();

		// An empty or null name falls back to the first listed device; an empty list would throw
		// ArrayIndexOutOfBoundsException.
		if (TextUtils.isEmpty(ethDeviceName)) {
			//设置未连接以太网获取的DEV设备名称数组的第一个
			info.setIfName(ethernetControll.getDeviceNameList()[0]);
		} else {
			//更改为可使用的dev设备名称
			info.setIfName(ethDeviceName);
		}
		
		if (connectionType == STATIC_IP) {

			// DNS may be empty for a static address; only the IP, mask and gateway are required.
			// When one is missing, nothing is changed.
			if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(netMask)
					|| TextUtils.isEmpty(gateway)) {
				Toast.makeText(context, "IP地址、子网掩码、网关不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Log.i(TAG, "config Ethernet");
			info.setConnectMode(EthernetDevInfo.ETHERNET_CONN_MODE_MANUAL);
			info.setIpAddress(ip);
			info.setDnsAddr(dns);
			info.setNetMask(netMask);
			info.setGateway(gateway);
		} else {
			// DHCP sets IP and DNS to null, and netmask and gateway keep the constructor's null.
			info.setConnectMode(EthernetDevInfo.ETHERNET_CONN_MODE_DHCP);
			info.setIpAddress(null);
			info.setDnsAddr(null);
		}

		// 保留已保存的代理设置
		info.setProxyAddr(ethernetControll.getSharedPreProxyAddress());
		info.setProxyPort(ethernetControll.getSharedPreProxyPort());

		info.setProxyExclusionList(ethernetControll
				.getSharedPreProxyExclusionList());

		// Posting defers the work to the handler's thread. The info is always updated before the
		// interface is reset.
		configHandler.post(new ConfigHandler(info));
	}

	/**
	 * 设置HTTP代理
	 */
	public void setProxy(boolean enableHttpProxy, String proxyHostname,
			String proxyPort, String proxyIP) {

		// Requires a live connection. The rebuilt info always uses the first device name and sets
		// no netmask or gateway.
		if (!ethernetControll.isEthernetConnect()) {
			Toast.makeText(context, "请先连接以太网！", Toast.LENGTH_SHORT).show();
			return;
		}

		EthernetDevInfo info = new EthernetDevInfo();
		info.setIfName(ethernetControll.getDeviceNameList()[0]);
		info.setConnectMode(ethernetControll.getSharedPreMode());
		info.setIpAddress(ethernetControll.getSharedPreIpAddress());
		info.setDnsAddr(ethernetControll.getSharedPreDnsAddress());
		if (enableHttpProxy) {
			Log.i(TAG, "advanced Setting");
			info.setProxyAddr(proxyHostname);
			info.setProxyPort(proxyPort);
			info.setProxyExclusionList(proxyIP);
		} else {
			// A disabled proxy is stored as empty strings, not null.
			info.setProxyAddr("");
			info.setProxyPort("");
			info.setProxyExclusionList("");
		}
		ethernetControll.updateDevInfo(info);
		ethernetControll.setProxy();
	}

	public void destoryEth() {
		ethernetControll.destoryEth();
	}

	/**
	 * Carries one EthernetDevInfo snapshot from configEtherneet to the handler thread.
	 */
	class ConfigHandler implements Runnable {

		EthernetDevInfo info;

		public ConfigHandler(EthernetDevInfo info) {
			this.info = info;
		}

		@Override
		public void run() {

			ethernetControll.updateDevInfo(info);
			ethernetControll.resetInterface();
		}
	}
}
