/*
 * Sends UDP datagrams to a fixed server address and listens for replies on the same socket.
 * initUDPClient creates the socket once, sets its receive timeout and starts a thread that loops
 * on receive while isClient is set. Each datagram with a payload is posted as
 * UDP_CLIENT_RECEVER_SUCCESS. sendPack sends each string on its own thread, and closeAll clears
 * isClient and closes the socket.
 */
package dma.xch.hmi.api.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpClientAPI extends Thread{

	private DatagramSocket clientSocket;
	private String ip;
	private int Serverport;
	private final String TAG = "UdpClientAPI";
	private Handler mhandler;
	public boolean isClient = false;
	/**
	 * This one 1024-byte buffer is reused for every receive, so a longer datagram is cut to 1024
	 * bytes.
	 */
	byte[] receiveData = new byte[1024];

	/**
	 * timetout is in milliseconds for setSoTimeout, where 0 means wait forever; an existing socket
	 * is reused, so a second call keeps the first timeout but still starts another receive thread.
	 */
	public boolean initUDPClient(Handler mhandler, String ip, int serverport, int timetout) {
		this.mhandler = mhandler;
		this.ip = ip;
		this.Serverport = serverport;
		try {
			if (clientSocket == null) {
				clientSocket = new DatagramSocket();
				Log.e(TAG, "creat socket");
				clientSocket.setSoTimeout(timetout);
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Log.i(TAG, "socket error" + e.getMessage());
			return false;
		}
		isClient = true;
		Thread mTh = new Thread(clientThread);
		mTh.start();
		return true;
	}

	Runnable clientThread = new Runnable() {
		@Override
		public void run() {
			while (isClient && !Thread.currentThread().isInterrupted()) {
				try {
					DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					// With a timeout set, receive throws when no datagram arrives in time; the
					// empty catch swallows it and the loop checks isClient again.
					clientSocket.receive(receivePacket);
					Log.e(TAG, "receiver");
					if (receivePacket.getLength() > 0) {
						String recevierMsg = new String(receivePacket.getData(), 0, receivePacket.getLength());
						Message message = new Message();
						message.what = TCPUDPUtil.UDP_CLIENT_RECEVER_SUCCESS;
						message.obj = "UDP客户端接收数据：" + recevierMsg;
						mhandler.sendMessage(message);
					}
				} catch (Exception e) {
				}
			}
		}
	};

	public void sendPack(final String sendMsg) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// After closeAll or a failed init there is no socket to send on.
				if (clientSocket == null) {
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
					return;
				}
				try {
					// The destination is built from ip and Serverport on every send.
					DatagramPacket dPacket = new DatagramPacket(sendMsg.getBytes(), 0, sendMsg.getBytes().length, new InetSocketAddress(ip, Serverport));
					clientSocket.send(dPacket);
					Message message = new Message();
					message.what = TCPUDPUtil.UDP_CLIENT_SEND_SUCCESS;
					message.obj = "UDP客户端发送数据：" + sendMsg;
					mhandler.sendMessage(message);

				} catch (SocketException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
				}
			}
		}.start();

	}

	public void closeAll() {
		isClient = false;
		try {
			if (clientSocket != null) {
				clientSocket.close();
				clientSocket = null;
			}
		} catch (Exception e) {

		}
	}
}
