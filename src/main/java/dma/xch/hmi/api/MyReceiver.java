/*
 * Logs the bootpackage extra of each broadcast it receives, and does nothing more.
 */
package dma.xch.hmi.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//父类为broadcastReceiver
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	// 当有广播过来时，就会自动会掉此方法
	public void onReceive(Context context, Intent intent) {
		// Null when the extra is absent, and the log then shows null.
		String bootpackage = intent.getStringExtra("bootpackage");
		Log.e(TAG, "11111"+context+":"+bootpackage);
	}
}
