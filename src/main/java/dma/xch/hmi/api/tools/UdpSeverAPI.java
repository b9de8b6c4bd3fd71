/*
 * Binds a UDP socket to a port and receives on a background thread, one datagram per loop pass.
 * The sender address of the latest datagram is stored in address, and sendPack replies to that
 * address, posting SEND_FAIL before any datagram has arrived. closeAll clears isServer and then
 * closes the socket, which ends the blocking receive.
 */
package dma.xch.hmi.api.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * 初始化UDP连接
 */
public class UdpSeverAPI {

	private static final String TAG = "UdpSeverAPI";

	private DatagramSocket dSocket;

	private Handler mhandler;

	/**
	 * Written by the receive thread and read by each send thread.
	 */
	private SocketAddress address;
	private boolean isServer = false;
	private Thread mServerThread = null;

	private DatagramPacket recPacker;

	public boolean initUDPServer(Handler mhandler, int port) {
		this.mhandler = mhandler;
		try {
			dSocket = new DatagramSocket(port);
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}

		isServer = true;
		mServerThread = new Thread(serverThread);
		mServerThread.start();

		return true;
	}

	Runnable serverThread = new Runnable() {
		@Override
		public void run() {
			// recevierPack blocks in receive, so each pass handles exactly one datagram or one
			// failure.
			while (isServer && !Thread.currentThread().isInterrupted()) {
				recevierPack();
			}
		}
	};

	public void recevierPack() {
		// A fresh 1024-byte buffer is used on each pass; longer datagrams are cut to this size.
		byte[] reBytes = new byte[1024]; // 用于接收信息的byte数组
		if (dSocket != null) {
			try {
				Log.e(TAG, "UDP server---");
				recPacker = new DatagramPacket(reBytes, 0, reBytes.length);
				dSocket.receive(recPacker);
				Log.e(TAG, "UDP server receiver");
				if (recPacker.getData() != null) {
					// The reply target follows the most recent sender, so if A sends and then B
					// sends, the next sendPack goes to B.
					address = recPacker.getSocketAddress();
					String recevierMsg = new String(recPacker.getData(), 0, recPacker.getLength());
					Message message = new Message();
					message.what = TCPUDPUtil.UDP_SEVER_RECEVER_SUCCESS;
					message.obj = "UDP服务器接收数据：" + recevierMsg;
					mhandler.sendMessage(message);
				}
			} catch (IOException e) {
				// closeAll clears isServer first, so a normal stop is not reported as a failure.
				if (isServer) {
					mhandler.sendEmptyMessage(TCPUDPUtil.RECEVIER_FAIL);
				}
				e.printStackTrace();
			}
		}

	}

	public void sendPack(final String sendMsg) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					if (address == null) {
						mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
						return;
					}
					DatagramPacket dPacket = new DatagramPacket(sendMsg.getBytes(), 0, sendMsg.getBytes().length, address);

					// The same bound socket is used for both sending and receiving, so replies
					// leave from the server's port.
					dSocket.send(dPacket);
					Message message = new Message();
					message.what = TCPUDPUtil.UDP_SEVER_SEND_SUCCESS;
					message.obj = "UDP服务器发送数据：" + sendMsg;
					mhandler.sendMessage(message);
				} catch (SocketException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
				} catch (IOException e) {
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * close does not clear isServer; closeAll clears it first so the receive loop stops after the
	 * socket closes.
	 */
	public void close() {
		if (dSocket != null)
			dSocket.close();
	}

	public void closeAll() {
		isServer = false;
		close();
	}
}
