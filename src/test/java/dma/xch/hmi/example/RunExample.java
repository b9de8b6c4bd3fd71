package dma.xch.hmi.example;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts BoardActivity under Robolectric, on a board whose serial names an HMI48CT, and prints
 * what it shows. Run with: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() {
		// This must be set before setupActivity, because onCreate shows the board type.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "DMAHMI48CT-0001");
		BoardActivity activity = Robolectric.setupActivity(BoardActivity.class);
		// The first child of the content view is the TextView passed to setContentView.
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println(((TextView) content.getChildAt(0)).getText());
	}
}
