/*
 * Integer codes that the TCP and UDP helpers put in Message.what to tell a Handler about
 * connection changes, received data and send results. The codes are grouped by tens: 10x for
 * connection state, 11x for received data, 12x for successful sends and 13x for failures.
 */
package dma.xch.hmi.api.tools;

public class TCPUDPUtil {
	
	/*******************************8
	 * TCP连接
	 ************************************/
	public static final int TCP_SERVER_CONNECT_FAIL = 101;// tcp服务器
	public static final int TCP_SERVER_CONNECT_SUCCESS = 102;
	public static final int TCP_SERVER_CONNECT_DISCONNECT = 103;
	/**
	 * TcpClientAPI posts this when the connect attempt fails and also when a send is tried with no
	 * socket.
	 */
	public static final int TCP_CLIENT_CONNECT_FAIL = 104;// tcp客户端
	public static final int TCP_CLIENT_CONNECT_SUCCESS = 105;
	public static final int TCP_CLIENT_CONNECT_DISCONNECT = 106;

	/*******************************8
	 * TCP数据接收
	 ************************************/
	public static final int TCP_CLIENT_RECEVER_SUCCESS = 111;// tcp客户端接受数据
	public static final int TCP_SEVER_RECEVER_SUCCESS = 112;// tcp服务器接受数据
	public static final int UDP_CLIENT_RECEVER_SUCCESS = 113;
	public static final int UDP_SEVER_RECEVER_SUCCESS = 114;
	/*******************************8
	 * TCP数据发送
	 ************************************/
	public static final int TCP_CLIENT_SEND_SUCCESS = 121;// tcp客户端发送数据
	public static final int TCP_SEVER_SEND_SUCCESS = 122;// tcp服务端发送数据
	public static final int UDP_CLIENT_SEND_SUCCESS = 123;
	public static final int UDP_SEVER_SEND_SUCCESS = 124;
	/**
	 * SEND_FAIL and RECEVIER_FAIL are shared by all four helpers and are posted with no obj.
	 */
	public static final int SEND_FAIL = 131;
	public static final int RECEVIER_FAIL = 132;
	
}
