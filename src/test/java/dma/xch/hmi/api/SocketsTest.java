/*
 * Tests HmiClient's TCP and UDP servers and clients over loopback, with plain java.net sockets
 * playing the other end. The client reports each event as a Message to the handler on the main
 * looper. Its what is one of the TCPUDPUtil codes and its obj is the text. The handler keeps
 * copies, and await idles the looper until a wanted code arrives. Each test starts the client side
 * and checks an early send or a failed connect. It then exchanges one message each way, checks
 * both the report text and the bytes the peer sees, and closes.
 */
package dma.xch.hmi.api;

import static dma.xch.hmi.api.tools.TCPUDPUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TCP and UDP, server and client, over loopback; the test makes the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketsTest {
	private static final String LOCAL = "127.0.0.1";
	private final HmiClient client = HmiClient.getInstance();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the original once handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void init() {
		client.initSDK();
	}

	/** Runs the UI thread until a message with code what comes; returns its text. */
	private String await(int what) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : messages) {
				// The first match is removed and the method returns at once, so the list is never
				// changed mid-iteration, and a later await for the same code needs a new message.
				if (m.what == what) {
					messages.remove(m);
					return String.valueOf(m.obj);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no message " + what);
	}

	private static String read(InputStream in, int n) throws Exception {
		byte[] buf = new byte[n];
		for (int got = 0; got < n;) {
			// Loops because a stream read may return fewer bytes than asked.
			got += in.read(buf, got, n - got);
		}
		return new String(buf);
	}

	private static String receive(DatagramSocket socket, DatagramPacket packet) throws Exception {
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}

	/** A TCP port that nothing listens on once this returns. */
	private static int freeTcpPort() throws Exception {
		// Binding to port 0 lets the system pick a free port, which is released when the probe
		// closes.
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	private static void send(DatagramSocket socket, String text, java.net.SocketAddress to) throws Exception {
		socket.send(new DatagramPacket(text.getBytes(), text.length(), to));
	}

	@Test
	public void tcpServerTalksToItsClient() throws Exception {
		int port = freeTcpPort();
		assertTrue(client.initTCPServer(handler, port));
		client.sendTCPServer("early");
		// Sending before any client has connected is reported as SEND_FAIL.
		await(SEND_FAIL);
		try (Socket peer = new Socket(LOCAL, port)) {
			await(TCP_SERVER_CONNECT_SUCCESS);
			peer.getOutputStream().write("hi".getBytes());
			assertEquals("TCP服务器接收数据：hi", await(TCP_SEVER_RECEVER_SUCCESS));
			client.sendTCPServer("yo");
			assertEquals("TCP服务器发送数据：yo", await(TCP_SEVER_SEND_SUCCESS));
			assertEquals("yo", read(peer.getInputStream(), 2));
		}
		// Closing the peer socket is seen by the server as a disconnect.
		await(TCP_SERVER_CONNECT_DISCONNECT);
		client.closeTcpServer();

		try (ServerSocket busy = new ServerSocket(0)) {
			// A port already bound by another socket cannot be opened, and the failure is also
			// reported by message.
			assertFalse(client.initTCPServer(handler, busy.getLocalPort()));
			await(TCP_SERVER_CONNECT_FAIL);
		}
	}

	@Test
	public void tcpClientTalksToItsServer() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
			int closed = freeTcpPort();
			// initTCPClient returns true even for a closed port; the refused connection only shows
			// up afterwards as a message.
			assertTrue(client.initTCPClient(handler, LOCAL, closed));
			await(TCP_CLIENT_CONNECT_FAIL);

			assertTrue(client.initTCPClient(handler, LOCAL, server.getLocalPort()));
			try (Socket peer = server.accept()) {
				await(TCP_CLIENT_CONNECT_SUCCESS);
				peer.getOutputStream().write("hi".getBytes());
				assertEquals("TCP客户端接受数据：hi", await(TCP_CLIENT_RECEVER_SUCCESS));
				client.sendTCPClient("yo");
				assertEquals("TCP客户端发送数据：yo", await(TCP_CLIENT_SEND_SUCCESS));
				assertEquals("yo", read(peer.getInputStream(), 2));
			}
			await(TCP_CLIENT_CONNECT_DISCONNECT);
			client.closeTcpClient();
		}
	}

	@Test
	public void udpServerAnswersItsLastSender() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		assertTrue(client.initUDPServer(handler, port));
		client.sendUDPServer("early");
		await(SEND_FAIL);
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName(LOCAL))) {
			peer.setSoTimeout(5000);
			// The server learns the peer's address from this datagram, and that is where its later
			// reply goes.
			send(peer, "hi", new java.net.InetSocketAddress(LOCAL, port));
			assertEquals("UDP服务器接收数据：hi", await(UDP_SEVER_RECEVER_SUCCESS));
			client.sendUDPServer("yo");
			assertEquals("UDP服务器发送数据：yo", await(UDP_SEVER_SEND_SUCCESS));
			assertEquals("yo", receive(peer, new DatagramPacket(new byte[64], 64)));
		}
		client.closeUdpServer();
	}

	@Test
	public void udpClientSendsAndReceives() throws Exception {
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName(LOCAL))) {
			server.setSoTimeout(5000);
			assertTrue(client.initUDPClient(handler, LOCAL, server.getLocalPort(), 200));
			client.sendUDPClient("yo");
			assertEquals("UDP客户端发送数据：yo", await(UDP_CLIENT_SEND_SUCCESS));
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			assertEquals("yo", receive(server, packet));
			// Replies to the address the client sent from, so the client's own socket must be
			// listening for it.
			send(server, "hi", packet.getSocketAddress());
			assertEquals("UDP客户端接收数据：hi", await(UDP_CLIENT_RECEVER_SUCCESS));
			client.closeUdpClient();
			client.sendUDPClient("late");
			// After close, sending fails and is reported as SEND_FAIL.
			await(SEND_FAIL);
		}
	}
}
