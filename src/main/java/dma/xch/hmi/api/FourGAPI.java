/*
 * Hands phone calls and text messages to the system through intents. call starts ACTION_CALL on a
 * tel: URI, which needs the CALL_PHONE permission; sms opens ACTION_SENDTO on smsto: with the text
 * in sms_body. Both throw NullPointerException for a null or empty number.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class FourGAPI {
	
	/** 
	 * 系统呼叫拨打电话
	 * @param num
	 *            呼叫号码
	 */
	public void call(Context context,String num){
		
		if (TextUtils.isEmpty(num)){
			throw new NullPointerException();
		}
		
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		context.startActivity(callIntent);
	}
	
	/**
	 * 系统呼叫发送短信
	 * @param phone 接收号码
	 * @param smsMsg 信息体
	 */
	public void sms(Context context ,String phone,String smsMsg){
		
		if (TextUtils.isEmpty(phone)){
			throw new NullPointerException();
		}
		
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + phone));
		smsIntent.putExtra("sms_body", smsMsg);
		context.startActivity(smsIntent);
	}
	
}
