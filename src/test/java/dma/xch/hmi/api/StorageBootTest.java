/*
 * Covers HmiClient's file storage, boot page and boot logo calls. Writing reports through
 * StorageCallback before writeToFile returns. Reading may report later, so the test waits on a
 * latch for the read only. Boot page changes are broadcasts that a receiver logs under the tag
 * MyReceiver once the main looper is idled. The logo is copied to a fixed path under /data, which
 * the test creates when absent and removes afterwards.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import dma.xch.hmi.api.callback.StorageCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StorageBootTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HmiClient client = HmiClient.getInstance();

	@Before
	public void init() {
		assertTrue(client.initSDK());
	}

	@Test
	public void writtenFileReadsBack() throws Exception {
		final String[] got = new String[2];
		final CountDownLatch read = new CountDownLatch(1);
		StorageCallback cb = new StorageCallback() {
			public void writeSuccess(String data) { got[0] = data; }
			public void writeFail(String msg) { fail(msg); }
			public void readSuccess(String data) { got[1] = data; read.countDown(); }
			public void readFail(String msg) { fail(msg); }
		};
		client.writeToFile(app, "hmi", "note.txt", "line one\nline two", cb);
		assertEquals("line one\nline two", got[0]);
		File file = new File(Environment.getExternalStorageDirectory(), "hmi/note.txt");
		assertEquals("line one\nline two", new String(Files.readAllBytes(file.toPath())));

		client.readFromFile(app, "hmi", "note.txt", cb);
		assertTrue(read.await(5, TimeUnit.SECONDS));
		// The lines come back joined with no separator, so the newline between them is lost.
		assertEquals("line oneline two", got[1]);
	}

	@Test(expected = NullPointerException.class)
	public void emptyFileNameIsRefused() {
		// An empty file name ends in a NullPointerException, which the test expects.
		client.writeToFile(app, "hmi", "", "data", null);
	}

	@Test
	public void bootPageBroadcastReachesMyReceiver() {
		ShadowLog.clear();
		assertTrue(client.setBootPackage(app, "com.example.panel"));
		assertTrue(client.setBootOriginal(app));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowLog.getLogsForTag("MyReceiver").size());
		// The first log ends with the package that was set; resetting to the original page logs
		// org.
		assertTrue(ShadowLog.getLogsForTag("MyReceiver").get(0).msg.endsWith(":com.example.panel"));
		assertTrue(ShadowLog.getLogsForTag("MyReceiver").get(1).msg.endsWith(":org"));
	}

	@Test
	public void bootLogoIsCopiedIntoPlace() throws Exception {
		File dir = Files.createTempDirectory("logo").toFile();
		byte[] logo = {0x50, 0x4b, 3, 4, 42};
		Files.write(new File(dir, "boot.zip").toPath(), logo);
		File target = new File("/data/local/bootanimation.zip");
		// Records the highest directory this test creates: /data if it was absent, /data/local if
		// only that was, or null when both existed and nothing must be removed.
		File made = new File("/data").exists() ? (target.getParentFile().exists() ? null : target.getParentFile()) : new File("/data");
		target.getParentFile().mkdirs();
		try {
			assertTrue(client.setSysLogo(app, dir.getPath() + "/", "boot.zip"));
			assertArrayEquals(logo, Files.readAllBytes(target.toPath()));
			// A missing source file makes setSysLogo return false.
			assertFalse(client.setSysLogo(app, dir.getPath() + "/", "missing.zip"));
		} finally {
			target.delete();
			if (made != null) {
				new File("/data/local").delete();
				made.delete();
			}
		}
	}
}
