/*
 * Exercises the HmiClient calls backed by native libraries: serial ports, GPIO, backlight, buzzer,
 * temperature, the unique-ID partition and a USB camera. Device nodes live in the directory named
 * by HMI_DEV_DIR. There, serial ports are pseudo-terminal pairs made by socat, and the camera is a
 * plain file holding one raw frame. A test writes to or reads from the .peer end while the client
 * holds the other end. Data from the native side arrives on other threads, so the helpers poll
 * with short sleeps and a bounded count instead of blocking.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Build;

import dma.xch.hmi.api.callback.UartDataCallBack;
import dma.xch.hmi.api.callback.UseCameraCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jni.JniMtd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The calls that go through the board's native libraries, here their stand-ins in stubs/native.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {
	/**
	 * Read from the environment when the class loads, and shared with NbiotTest, which builds its
	 * own pty pair in the same place.
	 */
	static final File DEV_DIR = new File(System.getenv("HMI_DEV_DIR"));
	private final HmiClient client = HmiClient.getInstance();
	/**
	 * Held so the After method can end socat even when an assertion fails midway.
	 */
	private Process socat;

	@Before
	public void init() {
		DEV_DIR.mkdirs();
		client.initSDK();
	}

	@After
	public void stopSocat() {
		if (socat != null) {
			socat.destroy();
		}
	}

	/** Links DEV_DIR/name and DEV_DIR/name.peer as the two ends of a pseudo-terminal pair. */
	static Process ptyPair(String name) throws Exception {
		File end = new File(DEV_DIR, name);
		File peer = new File(DEV_DIR, name + ".peer");
		end.delete();
		peer.delete();
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + end, "pty,raw,echo=0,link=" + peer)
				.redirectErrorStream(true).start();
		// Waits up to 200 polls of 10 ms, about two seconds, for socat to create both links.
		for (int i = 0; i < 200 && !(end.exists() && peer.exists()); i++) {
			Thread.sleep(10);
		}
		assertTrue("socat made no pty pair", end.exists() && peer.exists());
		return p;
	}

	/** Reads n bytes from in within a few seconds. */
	static byte[] readBytes(InputStream in, int n) throws Exception {
		byte[] buf = new byte[n];
		// At most 500 polls of 10 ms, about five seconds; a timeout leaves the unread tail as zero
		// bytes, so the comparison that follows fails rather than hangs.
		for (int got = 0, i = 0; got < n && i < 500; i++) {
			if (in.available() > 0) {
				got += in.read(buf, got, n - got);
			} else {
				Thread.sleep(10);
			}
		}
		return buf;
	}

	/**
	 * Gathers the chars each UART callback delivers; the callback runs on another thread, which is
	 * why a synchronized StringBuffer holds them.
	 */
	static class Collector implements UartDataCallBack {
		final StringBuffer data = new StringBuffer();

		public void UartData(int num, char[] chars) {
			data.append(chars, 0, num);
		}

		String await(int n) throws InterruptedException {
			// Returns after n chars or about five seconds, whichever comes first.
			for (int i = 0; i < 500 && data.length() < n; i++) {
				Thread.sleep(10);
			}
			return data.toString();
		}
	}

	@Test
	public void serialPortSendsAndReceives() throws Exception {
		socat = ptyPair("ttyTEST0");
		Collector cb = new Collector();
		String node = new File(DEV_DIR, "ttyTEST0").getPath();
		assertTrue(client.openUart(0, cb, node, HmiClient.BAUD_RATE_115200, HmiClient.DATABIT_8,
				HmiClient.STOP_1BIT, HmiClient.PARITY_NO, 0, 0));
		try (FileInputStream in = new FileInputStream(node + ".peer");
				FileOutputStream out = new FileOutputStream(node + ".peer")) {
			// The last byte, 0xC8, must arrive as the char U+00C8, so received bytes are widened
			// without sign extension.
			out.write(new byte[] {'p', 'i', 'n', 'g', (byte) 0xC8});
			out.flush();
			assertEquals("ping\u00C8", cb.await(5));

			assertTrue(client.sendUartString(0, "hello"));
			assertArrayEquals("hello".getBytes(), readBytes(in, 5));
			// Chars are sent as single bytes: 0xFF goes out as the byte -1, matching the expected
			// array.
			assertTrue(client.sendUartByte(0, new char[] {0x01, 0xFF, 'A'}, 3));
			assertArrayEquals(new byte[] {0x01, (byte) 0xFF, 'A'}, readBytes(in, 3));
		}
		assertTrue(client.closeUart(0));
		// Index 3 was never opened, so sending on it fails.
		assertFalse(client.sendUartString(3, "never opened"));
	}

	@Test
	public void indexFormFindsItsNodeAndMissingPathFails() throws Exception {
		// Index 1 of an HMI68CT board is /dev/ttySAC3.
		socat = ptyPair("ttySAC3");
		Collector cb = new Collector();
		assertTrue(client.openUart(1, cb, 1, HmiClient.BAUD_RATE_9600));
		try (FileOutputStream out = new FileOutputStream(new File(DEV_DIR, "ttySAC3.peer"))) {
			out.write("AT".getBytes());
		}
		assertEquals("AT", cb.await(2));
		assertTrue(client.closeUart(1));

		// Opening a node that does not exist fails.
		assertFalse(client.openUart(2, cb, "/dev/ttyNOTHERE", HmiClient.BAUD_RATE_9600));
	}

	@Test
	public void gpioBacklightAndBuzzerKeepTheirState() {
		assertTrue(client.setGpioState(3, 1));
		assertEquals(1, client.getGpiosState(3));
		assertTrue(client.setGpioState(3, 0));
		assertEquals(0, client.getGpiosState(3));
		// Pin 8 is refused by setGpioState.
		assertFalse(client.setGpioState(8, 1));

		// BacklightAPI hands the driver the level plus 3.
		assertTrue(client.setBacklight(100));
		assertEquals(103, client.getBacklight());
		// An out-of-range level, 300, is refused and leaves the last level, 103, in place.
		assertFalse(client.setBacklight(300));
		assertEquals(103, client.getBacklight());

		assertTrue(client.openBuzzer());
		assertEquals(1, client.statusBuzzer());
		assertTrue(client.closeBuzzer());
		assertEquals(0, client.statusBuzzer());
	}

	@Test
	public void temperatureGetsItsDecimalPointOnA6QBoard() throws Exception {
		// The temperature source is the file named by HMI_TEMP_FILE; its raw reading 2537 is
		// written before initSDK picks the board from Build.SERIAL.
		Files.write(new File(System.getenv("HMI_TEMP_FILE")).toPath(), "2537\n".getBytes());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "DMAHMI6QCT-0042");
		client.initSDK();
		assertTrue(client.openTemp());
		// On the 6Q board the reading gets a decimal point two digits from the right; on the 48CT
		// board it comes back unchanged.
		assertEquals("25.37", client.receiveTEMP());
		client.closeTemp();

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "DMAHMI48CT-0042");
		client.initSDK();
		assertTrue(client.openTemp());
		assertEquals("2537", client.receiveTEMP());
		client.closeTemp();
		// Back to the default board, which an unknown serial leaves in place, for the other tests.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "DMAHMI68CT-0042");
		client.initSDK();
	}

	@Test
	public void uniqueIdPartitionKeepsWhatIsWritten() {
		int fd = JniMtd.openMtd();
		assertTrue(fd > 0);
		// write returns the number of bytes written, 11 for this id; reopening the partition must
		// read the same 11 bytes back.
		assertEquals(11, JniMtd.write(fd, "HMI-ID-0042", 11));
		JniMtd.closeMtd(fd);
		fd = JniMtd.openMtd();
		assertEquals("HMI-ID-0042", JniMtd.read(fd, 11));
		JniMtd.closeMtd(fd);
	}

	@Test
	public void usbCameraPreviewsTheFrame() throws Exception {
		// No camera is counted before one is connected.
		assertEquals(0, client.getCameraCount());

		File listing = Files.createTempDirectory("video4linux").toFile();
		new File(listing, "video0").createNewFile();
		// getDevInfo runs the listing command and turns each entry into a /dev path.
		assertArrayEquals(new String[] {"/dev/video0"}, UsbCameraClient.getInstance().getDevInfo("ls -l " + listing));

		byte[] frame = new byte[640 * 480 * 3];
		for (int i = 0; i < frame.length; i++) {
			// Multiplying by 7 makes neighbouring bytes differ, so a pixel taken from the wrong
			// offset would not match.
			frame[i] = (byte) (i * 7);
		}
		Files.write(new File(DEV_DIR, "video0").toPath(), frame);
		final int[] seen = new int[2];
		final CountDownLatch previewed = new CountDownLatch(1);
		assertTrue(client.initUsbCamera(new UseCameraCallBack() {
			public void preview(Bitmap bitmap) {
				seen[0] = bitmap.getPixel(0, 0);
				seen[1] = bitmap.getPixel(5, 2);
				previewed.countDown();
			}
		}, 1));
		assertTrue(previewed.await(5, TimeUnit.SECONDS));
		assertTrue(client.disConnectUsbCamera());
		// A frame row is 640 pixels of 3 bytes each, so pixel (5, 2) starts at 3 * (2 * 640 + 5) =
		// 3855.
		int at = 3 * (2 * 640 + 5);
		// Each pixel must be opaque, with the three frame bytes as red, green and blue in that
		// order.
		assertEquals(0xff000000 | (frame[0] & 0xff) << 16 | (frame[1] & 0xff) << 8 | (frame[2] & 0xff), seen[0]);
		assertEquals(0xff000000 | (frame[at] & 0xff) << 16 | (frame[at + 1] & 0xff) << 8 | (frame[at + 2] & 0xff), seen[1]);
		// Index 9 with no callback is refused.
		assertFalse(client.initUsbCamera(null, 9));
	}
}
