/*
 * Connects to a TCP server on a background thread and reports every outcome through a Handler.
 * After a successful connect, that same thread stays in receive(), posting each chunk it reads as
 * a string. Each sendBytes call writes on a new thread. Every failure path ends in closeAll, which
 * stops the read loop, closes the streams and sets socket to null, so a later sendBytes posts
 * TCP_CLIENT_CONNECT_FAIL. The fields socket, is, dos and isReceive are shared across these
 * threads.
 */
package dma.xch.hmi.api.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 初始化TCP连接
 */
public class TcpClientAPI {
	private static final String TAG = "TcpClientAPI";

	public Socket socket;
	public boolean isReceive = true;
	InputStream is = null;
	DataOutputStream dos = null;

	Handler mhandler;

	/**
	 * Always returns true at once, so the real result arrives later as CONNECT_SUCCESS or
	 * CONNECT_FAIL on the handler.
	 */
	public boolean initTcpClient(final Handler mhandler, final String ip, final int port) {
		this.mhandler = mhandler;
		new Thread() {
			@Override
			public void run() {
				try {
					socket = new Socket();
					Log.i("FFF", "创建Tcp连接！！" + socket);
					// The connect attempt gives up after 5000 ms and throws, which sends control
					// to the catch below.
					socket.connect(new InetSocketAddress(ip, port), 5000);
					Log.i("FFF", "tcp连接成功！！");
					mhandler.sendEmptyMessage(TCPUDPUtil.TCP_CLIENT_CONNECT_SUCCESS);
					isReceive = true;
					// receive() blocks this connect thread until the link ends, so reading happens
					// on the same thread that connected.
					receive();
				} catch (IOException e) {
					Log.i("FFF", "tcp连接异常！！" + e.toString());
					mhandler.sendEmptyMessage(TCPUDPUtil.TCP_CLIENT_CONNECT_FAIL);
					e.printStackTrace();
					closeAll();
				}
			}
		}.start();
		return true;
	}

	public void sendBytes(final String sendMsg) {
		// The send thread keeps this socket, so a close meanwhile fails the send instead of crashing.
		final Socket socket = this.socket;
		if (socket != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Each send wraps the socket in a new stream and keeps it in dos, so that
						// closeAll can close the most recent one.
						dos = new DataOutputStream(socket.getOutputStream());
						dos.write(sendMsg.getBytes());
						dos.flush();
						Log.i("FFFF", "tcpClient发送成功！！");
						Message message = new Message();
						message.what = TCPUDPUtil.TCP_CLIENT_SEND_SUCCESS;
						message.obj = "TCP客户端发送数据：" + sendMsg;
						mhandler.sendMessage(message);
						
					} catch (IOException e) {
						e.printStackTrace();
						mhandler.sendEmptyMessage(TCPUDPUtil.SEND_FAIL);
						Log.i("FFF", "发送前关闭TCP资源！！");
						closeAll();
						
					}

				}
			}.start();

		} else {
			mhandler.sendEmptyMessage(TCPUDPUtil.TCP_CLIENT_CONNECT_FAIL);
		}
	}

	public void receive() {
		try {
			is = socket.getInputStream();	
			byte[] content = new byte[1024];
			while (isReceive) {
				int dataCount = 0;
				Log.e(TAG, "tcp client recever");
				// read returns -1 when the peer closes, and otherwise returns up to 1024 bytes;
				// the sender's message boundaries are not kept, so 1500 bytes sent at once may
				// arrive as 1024 and then 476.
				if ((dataCount = is.read(content, 0, content.length)) != -1) {
					String recevierMsg = new String(content, 0, dataCount);
					Message message = new Message();
					message.what = TCPUDPUtil.TCP_CLIENT_RECEVER_SUCCESS;
					message.obj = "TCP客户端接受数据：" + recevierMsg;
					mhandler.sendMessage(message);
				} else {
					Message message =new Message();
					message.what = TCPUDPUtil.TCP_CLIENT_CONNECT_DISCONNECT;
					mhandler.sendMessage(message);
					// closeAll clears isReceive, so the while loop exits after this pass.
					closeAll();
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(TCPUDPUtil.RECEVIER_FAIL);
			Log.i("FFF", "接受报异常关闭TCP资源！！"+e.toString());
			closeAll();
			
		}
	}

	/**
	 * Clearing isReceive first ends the read loop; the output stream, the input stream and the
	 * socket are then closed in that order.
	 */
	public void closeAll() {
		isReceive = false;
		Log.i("FFF", "关闭tcp！");
		try {
			if (dos != null) {
				dos.close();
			}
			if (is != null) {
				is.close();
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
