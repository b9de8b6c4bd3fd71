/*
 * Runs HmiClient's NB-IoT initialisation against a scripted modem process on the other end of a
 * pty pair, and records each NbiotCallBack report by name in a list. Before each test a fresh pty
 * pair replaces the old one. Each test then starts the modem with options that make it answer
 * normally, or refuse or interrupt a chosen command. awaitReport pumps the main looper so that
 * reports posted there reach the list. The modem logs the NSOST commands it receives to nsost.log,
 * which is deleted first so only this test's lines are read.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import dma.xch.hmi.api.callback.NbiotCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The NB-IoT modem over /dev/ttySAC2, which HMI_DEV_DIR makes one end of a pty pair whose other
 * end the modem stand-in (stubs/nbiot_modem.py) answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NbiotTest {
	private final HmiClient client = HmiClient.getInstance();
	private final List<String> reports = new ArrayList<String>();
	private final File log = new File(NativeLibrariesTest.DEV_DIR, "nsost.log");
	private Activity activity;
	private Process socat;
	private Process modem;

	private final NbiotCallBack callBack = new NbiotCallBack() {
		public void initSuccess() { reports.add("initSuccess"); }
		public void initFail(String msg) { reports.add("initFail"); }
		public void initCancal() { reports.add("initCancal"); }
		// The index is kept in the report text so a test can check which step asked for the
		// reboot.
		public void initFailNeedReboot(int index) { reports.add("initFailNeedReboot " + index); }
		public void rebootSuccess() { reports.add("rebootSuccess"); }
		public void rebootFail(String msg) { reports.add("rebootFail"); }
	};

	@Before
	public void init() throws Exception {
		NativeLibrariesTest.DEV_DIR.mkdirs();
		log.delete();
		client.initSDK();
		activity = Robolectric.setupActivity(Activity.class);
		socat = NativeLibrariesTest.ptyPair("ttySAC2");
	}

	@After
	public void stop() {
		// Cancelling and closing UART 0 before the processes end leaves the next test a client
		// with no running init and no open port.
		client.initCancel();
		client.closeUart(0);
		modem.destroy();
		socat.destroy();
	}

	/** options: the stand-in's, such as "--refuse", "AT+CGSN=1". */
	private void startModem(String... options) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("python3", "stubs/nbiot_modem.py",
				new File(NativeLibrariesTest.DEV_DIR, "ttySAC2.peer").getPath(), "--log", log.getPath()));
		cmd.addAll(Arrays.asList(options));
		modem = new ProcessBuilder(cmd).inheritIO().start();
	}

	/** Runs the UI thread until the first report comes, within seconds. */
	private String awaitReport(int seconds) throws InterruptedException {
		// seconds times 100 polls of 10 ms, so 10 gives about ten seconds; only the first report
		// is returned.
		for (int i = 0; i < seconds * 100 && reports.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return reports.isEmpty() ? "no report" : reports.get(0);
	}

	@Test
	public void initThenCommandReachesTheModem() throws Exception {
		startModem();
		// Before init succeeds, commands are refused.
		assertFalse(client.commandTo("10.1.2.3", "5683", "48656C6C6F"));
		assertTrue(client.initNbiot(activity, "6666", callBack));
		assertEquals("initSuccess", awaitReport(10));
		assertTrue(client.commandTo("10.1.2.3", "5683", "48656C6C6F"));
		for (int i = 0; i < 200 && !log.exists(); i++) {
			Thread.sleep(10);
		}
		// The hex payload has 10 digits, so the command carries its byte length, 5, before the
		// data, on socket 1.
		assertEquals(Arrays.asList("AT+NSOST=1,10.1.2.3,5683,5,48656C6C6F"), Files.readAllLines(log.toPath()));
	}

	@Test
	public void refusedCommandAsksForReboot() throws Exception {
		startModem("--refuse", "AT+CGSN=1");
		assertTrue(client.initNbiot(activity, "6666", callBack));
		// With the modem refusing that command, initialisation ends by asking for a reboot, with
		// index 3.
		assertEquals("initFailNeedReboot 3", awaitReport(15));
	}

	@Test
	public void reportWhileACommandWaitsIsNoAnswer() throws Exception {
		startModem("--report", "AT+CGSN=1");
		assertTrue(client.initNbiot(activity, "6666", callBack));
		assertEquals("initFailNeedReboot 3", awaitReport(15));
	}

	@Test
	public void cancelEndsARunningInit() throws Exception {
		startModem("--refuse", "AT+CFUN=0");
		assertTrue(client.initNbiot(activity, "6666", callBack));
		// The pause lets the init get under way before it is cancelled.
		Thread.sleep(300);
		client.initCancel();
		assertEquals("initCancal", awaitReport(5));
	}
}
