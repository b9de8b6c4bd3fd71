/*
 * Brings up a serial-attached modem with AT commands, then sends data through the socket it opens.
 * initNbiot opens port 0 and starts WaitThread, which runs initCommand. sendOne writes each
 * command, and waitCommandExe polls commandOk, which the receive callback sets. The callback also
 * keeps the socket id from the reply to the last command, whose port initCommand fills in, and
 * commandTo needs that id. A failed setup reboots the modem and retries, and results reach
 * NbiotCallBack on the UI thread.
 */
package dma.xch.hmi.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dma.xch.hmi.api.callback.NbiotCallBack;
import dma.xch.hmi.api.callback.UartDataCallBack;

public class NbiotAPI {
	private final String TAG = "NbiotAPI";
	
	/**
	 * 初始化命令集合
	 * **/
	private final String[] INIT_COMMAND = {
			"AT+CFUN=0",		//关闭 RF
			"AT+NBAND?",		//查询频段
			"AT+NBAND=5",		//以不同的运营商更改频段设置
			"AT+CGSN=1",		//读取 IMEI 号
			"AT+CFUN=1",		//开启 RF
			"AT+CIMI",			//读取 IMSI 号
			"AT+CGDCONT=1,\"IP\",\"ctnet\"",			
			"AT+CSCON=1",		//打开 S1 信道
			"AT+CEREG=2",		//开启消息，URC 上报格式为 +CEREG: <stat>[,<tac>,<ci>,<AcT>]
			"AT+NNMI=1",		//开启接收消息模式为普通模式
			"AT+CGATT=1",		//自动接入网络
			"AT+CGPADDR",		//查询 IP
			"AT+NSOCR=DGRAM,17,6666,1"		//创建监控端口	6666
			};

	/**
	 * 重启命令
	 * **/
	private final String REBOOT = "AT+NRB";
	
	/**
	 * 初始化成功的返回码。
	 * **/
	private final int INIT_SUCCESS_CODE = -1;
	
	/**
	 * 初始化被取消返回码。
	 * **/
	private final int INIT_CANCAL_CODE = -2;
	
	/**
	 * 指令是否执行成功的标识
	 * **/
	private volatile boolean commandOk = false;
	
	/**
	 * 是否可以进行初始化指令。
	 * **/
	private volatile boolean allowCom = true;
	
	
	/**
	 * 是否搜网成功过的标识。
	 * **/
	private volatile boolean sreachInternetSucc = false;
	
	private Context context;
	
	private ComApi mComApi;
	
	/**
	 * 如果收到数据，并且初始化成功，则将其置为非空。
	 * **/
	private String socketId = null;
	
	/**
	 * 当前指令执行的序号。
	 * **/
	private int commandIndex = 0;
	
	/***
	 * @param num 长度
	 * @param data 实际的返回数据。
	 * **/
	private UartDataCallBack callBack = new UartDataCallBack() {
		
		@Override
		public void UartData(int num, char[] data) {
			String result = new String(data);
			Log.e(TAG, "recevice："+result);
			// Any chunk containing ERROR, or an empty chunk, marks the pending command failed.
			if(result.contains("ERROR") || TextUtils.isEmpty(result)){
				commandOk = false;
			}else {
				// Only a final OK ends the waiting command; an unsolicited report carries none.
				if(result.contains("OK")){
					commandOk = true;
				}
				
				// Index length-3 is AT+CGATT=1. A reply containing D0D0F while that command is
				// current ends initCommand's wait before AT+CGPADDR, since commandIndex only
				// changes just before each send.
				if(commandIndex == INIT_COMMAND.length-3 && result.contains("D0D0F")){
					sreachInternetSucc = true;
				}
				
				// The socket-creation reply starts with the id, so a reply starting "1" sets
				// socketId to "1". Resetting commandIndex keeps later replies from overwriting it.
				if(commandIndex == INIT_COMMAND.length - 1){
					commandIndex = 0;
					if(result.length() > 0){
						 socketId = result.trim().substring(0, 1);
					}
				}
			}
		}
	};
	
	/***
	 * 初始化nbiot的方法。
	 * @param context 上下文。
	 * @param mComapi 串口通讯的api。
	 * @param port 要创建的服务器的端口。
	 * @param nbiotCallBack 回调参数。
	 * 
	 * **/
	public boolean initNbiot(final Context context,ComApi mComapi,String port, NbiotCallBack nbiotCallBack){
		this.context = context;
		this.mComApi = mComapi;
		socketId = null;
		
		
		mComApi.initUart(0,"/dev/ttySAC2",HmiClient.BAUD_RATE_9600,HmiClient.DATABIT_8, HmiClient.STOP_1BIT, HmiClient.PARITY_NO,0, 0);
		int ret = mComApi.transfer_open(0, callBack);
		if (ret<=0) {
			ShareData.showToast(context, "串口打开失败！");
			return false;
		}
		
		// Setup runs on its own thread, so true only means the port opened; the outcome comes
		// through nbiotCallBack.
		new WaitThread(port, nbiotCallBack) .start();
		
		return true;
	}
	
	/***
	 * nbiot自身的发送方法。
	 * 
	 * @param ip		发送给指定ip
	 * @param port		发送给ip的指定端口
	 * @param msg		发送的数据
	 * 
	 * **/
	public boolean commandTo(String ip,String port,String msg){
		if(!TextUtils.isEmpty(socketId)){			
			// Resetting commandIndex stops the callback from reading the reply to this send as a
			// socket id.
			commandIndex = 0;
			// msg is the data in hex, two characters a byte; for example, id 1 and "4869" give
			// "AT+NSOST=1,ip,port,2,4869".
			String command = "AT+NSOST="+socketId+","+ip+","+port+","+msg.length()/2+","+msg+"\r\n";
			Log.i(TAG, "data params："+command+"|"+(socketId.equals("0")));
			mComApi.transfer_send(0, command);
		}else{
			return false;
		}
		
		return true;
	}
	
	/***
	 * @param port 创建的服务器端口号。
	 * 初始化所有指令，某条指令重试5次仍失败时返回其序号。
	 * **/
	public int  initCommand(String port){
		// An empty port returns the cancel code and sends nothing. A port of "5683" makes the last
		// command AT+NSOCR=DGRAM,17,5683,1.
		if(!TextUtils.isEmpty(port)){
			INIT_COMMAND[INIT_COMMAND.length - 1] = "AT+NSOCR=DGRAM,17,"+port+",1";
			
			commandIndex = 0;
			sreachInternetSucc = false;
			boolean initRet = true;
			for(int i = 0;i < INIT_COMMAND.length;){
				int j = 0;
				// Each command gets up to five sends; after five failures that command's index is
				// returned.
				for(;j < 5;j++){
					if(!allowCom){
						return INIT_CANCAL_CODE;
					}
					try {
						// The first try of the last command, after the previous command succeeded,
						// waits 100 ms instead of 20 ms; retries wait 20 ms.
						if(i == INIT_COMMAND.length - 1 && initRet){
							initRet = false;
							Thread.sleep(100);
						}else{
							if(INIT_COMMAND[i].equals("AT+CGPADDR")){
								// Before it is sent, AT+CGPADDR waits up to 1000 polls of 20 ms,
								// about 20 s, for the D0D0F flag.
								for(int k = 0;k < 1000;k++){
									Thread.sleep(20);
									if(sreachInternetSucc){
										break;
									}
								}
							}else{
								Thread.sleep(20);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.i(TAG, "current command："+i+"|"+INIT_COMMAND[i]);
					commandIndex = i;
					initRet = sendOne(i);
					if(initRet){
						i++;
						break;
					}else{
						continue;
					}
				}
				if(j >= 5){
					return i;
				}
			}
			// socketId may still be empty here, which operate reports as a timeout.
			return INIT_SUCCESS_CODE;
		}else{
			return INIT_CANCAL_CODE;
		}
	}
	
	/***
	 * @param index 初始化命令的索引
	 * 向串口里面发送命令。
	 * **/
	public boolean sendOne(int index){
		commandOk = false;
		mComApi.transfer_send(0, INIT_COMMAND[index]+"\r\n");
		return waitCommandExe(false);
	}
	
	/**
	 * 重启命令
	 * **/
	public boolean reboot(){
		Log.e(TAG, "reboot！");
		commandIndex = 0;
		sreachInternetSucc = false;
		commandOk = false;
		mComApi.transfer_send(0, REBOOT+"\r\n");
		return waitCommandExe(true);
	}
	
	
	/***
	 * @param isReboot 是否是重启命令。
	 * 
	 * **/
	public boolean waitCommandExe(boolean isReboot){
		// Either kind of command gets 100 polls of 20 ms, about 2 s.
		int waitTimeStamp = 100;
		
		for (int j = 0; j < waitTimeStamp; j++) {
			if(!allowCom){
				return false;
			}
			try {
				Thread.sleep(20);
				if(commandOk){
					return true;
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	class WaitThread extends Thread{
		
		NbiotCallBack nbiotCallBack;
		String port;
		int rebootCount = 0;
		public WaitThread(String port,NbiotCallBack nbiotCallBack){
			this.nbiotCallBack = nbiotCallBack;
			this.port = port;
		}
		
		@Override
		public void run() {
			super.run();
			operate();
		}
		
		
		public void operate(){
			
			
			// Returns -1 for success, -2 for cancelled, or the index of the command that failed
			// five times.
			final int errorIndex = initCommand(port);
			
			if(errorIndex == INIT_SUCCESS_CODE){
				// Callbacks are posted with runOnUiThread, so the context given to initNbiot must
				// be an Activity.
				if(!TextUtils.isEmpty(socketId)){
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nbiotCallBack.initSuccess();
						}
					});
				}else{
					Log.e(TAG, "init fail !"+errorIndex);
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nbiotCallBack.initFail("初始化超时！");
						}
					});
				}
			}else if(errorIndex == INIT_CANCAL_CODE){
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nbiotCallBack.initCancal();
					}
				});
			}
			else{
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						nbiotCallBack.initFailNeedReboot(errorIndex);
					}
				} );
				
				//进行重启处理。
				boolean ret = reboot();
				Log.e(TAG, "reboot status："+ret);
				// A confirmed reboot reruns operate. With rebootCount at 0, 1 or 2 it retries. On
				// a fourth failure the reboot is still sent, but no further callback follows.
				if(ret){
					if(rebootCount >= 3){
						return;
					}
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nbiotCallBack.rebootSuccess();
						}
					});
					rebootCount++;
					operate();
				}else{
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nbiotCallBack.rebootFail("reboot fail！");
						}
					});
				}
			}
		}
	}
	
	public void cancelInit(){
		// The waitCommandExe and initCommand loops stop at their next check. Nothing in this class
		// sets allowCom back to true, so the cancel lasts for this instance.
		allowCom = false;
	}
}
