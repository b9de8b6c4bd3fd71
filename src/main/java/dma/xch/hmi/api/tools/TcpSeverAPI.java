/*
 * Listens on a port and serves one client at a time. serverThread loops on accept; when a new
 * client arrives while one is still open, closeLink tears down the old link before the new socket
 * takes its place. For each client it opens data streams and calls receive, which reads on its own
 * thread and posts each chunk; send writes to the current client's stream on a separate thread.
 * closeLink ends only the client link and posts TCP_SERVER_CONNECT_DISCONNECT, while closeAll also
 * closes the ServerSocket.
 */
package dma.xch.hmi.api.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dma.xch.hmi.api.ShareData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 初始化TCP连接
 */
public class TcpSeverAPI {
	protected static final String TAG = "TcpSeverAPI";
	private ServerSocket ss;
	private Socket s;
	public boolean stilReceive = false;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private Handler mhandler;
	private TcpSeverAPI mTcpSeverAPI = null;
	private boolean isServer = false;
	private Thread mServerThread = null;

	public TcpSeverAPI() {
		mTcpSeverAPI = this;
	}

	/**
	 * Returns false after posting TCP_SERVER_CONNECT_FAIL if the port cannot be bound; otherwise
	 * returns true before any client has connected.
	 */
	public boolean initTCPServer(Handler mhandler, int port) {
		if (mTcpSeverAPI == null) {
			mTcpSeverAPI = new TcpSeverAPI();
		}
		try {
			this.mhandler = mhandler;
			ss = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(TCPUDPUtil.TCP_SERVER_CONNECT_FAIL);
			closeAll();
			return false;
		}
		isServer = true;
		mServerThread = new Thread(serverThread);
		mServerThread.start();
		return true;
	}

	/**
	 * Writes to the current client's stream; before a client has connected it reports SEND_FAIL.
	 */
	public void send(final String sendMsg) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (dos == null) {
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
					return;
				}
				try {
					dos.write(sendMsg.getBytes());
					dos.flush();
					Log.i("FFFF", "tcpSever发送成功！！");
					Message message = new Message();
					message.what = TCPUDPUtil.TCP_SEVER_SEND_SUCCESS;
					message.obj = "TCP服务器发送数据：" + sendMsg;
					mhandler.sendMessage(message);
				} catch (IOException e) {
					mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
					e.printStackTrace();
					closeLink();
				}
			}
		}.start();

	}

	public void receive() {
		new Thread() {
			@Override
			public void run() {
				try {
					while (stilReceive) {
						byte[] content = new byte[1024];
						int dataCount = 0;
						// A new 1024-byte buffer is used for each read; -1 means the client
						// closed, which clears stilReceive and ends the loop.
						if ((dataCount = dis.read(content, 0, content.length)) != -1) {
							String recevierMsg = new String(content, 0, dataCount);
							Message message = new Message();
							message.what = TCPUDPUtil.TCP_SEVER_RECEVER_SUCCESS;
							message.obj = "TCP服务器接收数据：" +recevierMsg;
							mhandler.sendMessage(message);
						}else{
							Log.e("FFFF", "ssssss");
							stilReceive =false;
						}
					}
					// Reached after a normal end of stream, so every finished link also posts
					// TCP_SERVER_CONNECT_DISCONNECT.
					closeLink();
				} catch (IOException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(TCPUDPUtil.RECEVIER_FAIL);
					Log.i("FFFF", "tcpServer receiver error！");
					closeLink();
				}
			}
		}.start();
	}

	Runnable serverThread = new Runnable() {
		@Override
		public void run() {
			// The loop stops when isServer is false or when the catch below interrupts this
			// thread.
			while (isServer && !Thread.currentThread().isInterrupted()) {
				try {
					Log.i("FFFF", "tcpSever连接！！" + ss);
					if (ss != null) {
						// accept blocks until a client connects, or throws once closeAll has
						// closed ss.
						Socket accepted = ss.accept();
						// For a replacement link, the old receive loop is stopped and the old link
						// is closed before the new socket is stored; closeLink has already set s
						// to null by the time of the log below.
						if (s != null && !s.isClosed()) {
							stilReceive = false;
							closeLink();
							ShareData.delay(100);
							Log.e(TAG, "s" + s);
							s = accepted;
						} else {
							s = accepted;
						}
					}
					if (s != null) {
						Log.i("FFFF", "tcp连接成功！！");
						Message message = new Message();
						message.what = TCPUDPUtil.TCP_SERVER_CONNECT_SUCCESS;
						mhandler.sendMessage(message);
						// stilReceive must be true before receive() starts, or its loop would not
						// run; receive() returns right away, so this loop goes back to accept.
						stilReceive = true;
						dis = new DataInputStream(s.getInputStream());
						dos = new DataOutputStream(s.getOutputStream());
						receive();
						Log.i("FFFF", "tcp close！！");
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from accept or from opening the streams, including the one
					// caused by closeAll closing ss, closes everything and interrupts this thread
					// to end the loop.
					closeAll();
					Log.i("FFFF", "tcp close！！");
					Thread.currentThread().interrupt();
				}
			}
		}
	};
	/**
	 * Posts TCP_SERVER_CONNECT_DISCONNECT even when no link was open.
	 */
	public void closeLink() {
		stilReceive = false;
		try {
			Log.e("TAG", "1");
			if (dos != null) {
				dos.close();
			}
			Log.e("TAG", "2");
			if (dis != null) {
				dis.close();
			}
			Log.e("TAG", "3");
			if (s != null) {
				s.close();
				s = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.what = TCPUDPUtil.TCP_SERVER_CONNECT_DISCONNECT;
		mhandler.sendMessage(message);

	}

	/**
	 * Posts no message; closing ss is what makes the pending accept throw.
	 */
	public void closeAll() {
		stilReceive = false;
		try {
			Log.e("TAG", "1");
			if (dos != null) {
				dos.close();
			}
			Log.e("TAG", "2");
			if (dis != null) {
				dis.close();
			}
			Log.e("TAG", "3");
			if (s != null) {
				s.close();
				s = null;
			}
			Log.e("TAG", "4");
			if (ss != null) {
				ss.close();
				ss = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
