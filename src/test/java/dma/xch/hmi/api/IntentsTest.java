/*
 * Checks that HmiClient turns phone, message, power and package requests into Android intents, and
 * reads them back through Robolectric's shadows instead of letting them run. Each test uses the
 * shared HmiClient singleton, set up again by initSDK before each test, along with a fresh
 * activity. Started activities queue on the activity's shadow and broadcasts on the application's
 * shadow, so each assertion pops or reads them in the order the client issued them.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
	private final HmiClient client = HmiClient.getInstance();
	private Activity activity;

	@Before
	public void init() {
		client.initSDK();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void callAndSmsStartTheirActivities() {
		client.call(activity, "10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());

		client.sms(activity, "10086", "hello");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:10086"), sms.getData());
		// The message body travels as the sms_body extra, not inside the smsto: URI.
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	@Test(expected = NullPointerException.class)
	public void callWithoutNumberIsRefused() {
		// An empty number is not turned into an intent; the call ends in a NullPointerException,
		// which the test expects.
		client.call(activity, "");
	}

	@Test
	public void rebootAndShutdownAreBroadcast() {
		client.rebootSystem(activity);
		client.shutdownSystem(activity);
		// Broadcasts go through the application context, so they are read from the application's
		// shadow, in send order.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("system_to_reboot", sent.get(0).getAction());
		// The default passed to getBooleanExtra is the opposite of the expected value, so a
		// missing extra also fails the assertion.
		assertTrue(sent.get(0).getBooleanExtra("reboot", false));
		assertEquals("system_to_reboot", sent.get(1).getAction());
		assertFalse(sent.get(1).getBooleanExtra("reboot", true));
	}

	@Test
	public void apkInstallAndUninstall() throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		new File(dir, "app.apk").createNewFile();
		String path = dir.getPath() + "/";

		assertTrue(client.installAPK(activity, path, "app.apk", 7));
		ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals(Uri.parse("file://" + path + "app.apk"), install.intent.getData());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(7, install.requestCode);

		assertTrue(client.installAPKSlient(activity, path, "app.apk", 8));
		ShadowActivity.IntentForResult silent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.intent.action.VIEW.HIDE", silent.intent.getAction());
		assertEquals(8, silent.requestCode);
		// A missing APK makes installAPK return false before any activity is started for a result.
		assertFalse(client.installAPK(activity, path, "missing.apk", 7));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.installed";
		// Registering the package with the shadow package manager is what lets uninstallAPK find
		// it installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(client.uninstallAPK(activity, "com.example.installed"));
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.installed"), delete.getData());

		// Clearing the queue means the null check below can only pass if the absent package
		// started nothing.
		shadowOf(activity).clearNextStartedActivities();
		assertFalse(client.uninstallAPK(activity, "com.example.absent"));
		assertEquals("程序未安装，无需卸载！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
