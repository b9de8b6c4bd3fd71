package dma.xch.hmi.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dma.xch.hmi.api.HmiClient;

/**
 * An app on the board: it starts the SDK and shows the board type and a few calls' results.
 */
public class BoardActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HmiClient hmi = HmiClient.getInstance();
		hmi.initSDK();
		hmi.openBuzzer();
		// The state is read between open and close, so it shows the buzzer while open.
		int buzzer = hmi.statusBuzzer();
		hmi.closeBuzzer();
		// Setting pin 2 before getGpiosState(2) lets the screen show the value read back.
		hmi.setGpioState(2, 1);
		TextView view = new TextView(this);
		view.setText("Board type: " + hmi.getHmiType()
				+ "\nBuzzer while open: " + (buzzer == 1 ? "on" : "off")
				+ "\nGPIO 2: " + hmi.getGpiosState(2)
				+ "\nTime: " + hmi.getTimer().getTime());
		setContentView(view);
	}
}
