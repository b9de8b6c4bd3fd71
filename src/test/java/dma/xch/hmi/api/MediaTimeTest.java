/*
 * Drives HmiClient's clock, audio, recording and video calls inside Robolectric, using shadows in
 * place of the system clock and the media framework. Media files are real empty files under the
 * shadow external storage. Their durations are registered with ShadowMediaPlayer, so players can
 * prepare and then complete when the main looper is advanced. The client is a shared singleton
 * whose player and recorder persist between calls, so tests start, then pause or stop, and check
 * that a second stop or complete reports false. ClockShadow is enabled only by the clock test's
 * Config and records the millis last passed to setTime.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTimeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HmiClient client = HmiClient.getInstance();

	/** The system clock that AlarmManager.setTime sets, which Robolectric does not keep. */
	@Implements(AlarmManager.class)
	public static class ClockShadow extends ShadowAlarmManager {
		/**
		 * Static so the test can read the last value set without reaching the shadow instance.
		 */
		static long time;

		@Implementation
		protected void setTime(long millis) {
			time = millis;
		}
	}

	@Before
	public void init() {
		client.initSDK();
		// Marks external storage as mounted for every test, since all the media paths below live
		// under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates dir/name under external storage and registers its duration with ShadowMediaPlayer;
	 * the second MediaInfo argument, 0, is the preparation delay, so prepare finishes at once.
	 */
	private File mediaFile(String dir, String name, int durationMs) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return file;
	}

	@Test
	@Config(shadows = ClockShadow.class)
	public void systemTimeIsSetThroughAlarmManager() {
		Calendar now = client.getTimer();
		// getTimer must return the current time; the 5000 ms margin covers the gap between the two
		// reads.
		assertTrue(Math.abs(now.getTimeInMillis() - System.currentTimeMillis()) < 5000);

		// The recorded millis are turned back into a Calendar in the default zone to check year,
		// month and day.
		assertTrue(client.setTimerYMD(app, 2030, Calendar.MARCH, 15));
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(ClockShadow.time);
		assertEquals(2030, set.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, set.get(Calendar.MONTH));
		assertEquals(15, set.get(Calendar.DATE));

		assertTrue(client.setTimerHMS(app, 8, 30, 15, 250));
		set.setTimeInMillis(ClockShadow.time);
		assertEquals(8, set.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, set.get(Calendar.MINUTE));
		assertEquals(15, set.get(Calendar.SECOND));
		// The time call also takes milliseconds, here 250, and they survive into the recorded
		// time.
		assertEquals(250, set.get(Calendar.MILLISECOND));

		// Past 2038 the seconds no longer fit in an int, and the clock is left alone.
		long before = ClockShadow.time;
		assertTrue(client.setTimerYMD(app, 2040, Calendar.JANUARY, 1));
		assertEquals(before, ClockShadow.time);
	}

	@Test
	public void audioPlaysPausesStopsAndCompletes() throws Exception {
		File song = mediaFile("music", "song.mp3", 3000);
		final MediaPlayer[] completed = new MediaPlayer[1];
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				completed[0] = mp;
			}
		};
		assertTrue(client.playAudio(app, "music", "song.mp3", listener));
		assertTrue(client.pauseAudio(app));
		assertTrue(client.stopAudio(app));
		// A second stop finds no player left, so it returns false and shows the toast asserted
		// next.
		assertFalse(client.stopAudio(app));
		assertEquals("没有播放音频，不能停止！", ShadowToast.getTextOfLatestToast());

		assertTrue(client.playAudio(app, "music", "song.mp3", listener));
		// The song lasts 3000 ms, so idling the main looper for 4 s plays it to the end and fires
		// the completion listener with that player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(completed[0]).getDataSource());
		assertTrue(client.stopAudio(app));

		// A missing file is refused with a toast, and false is returned.
		assertFalse(client.playAudio(app, "music", "missing.mp3", listener));
		assertEquals("音频文件不存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingGoesToItsFile() {
		// Completing with no recording running returns false.
		assertFalse(client.completeRecorder(app));
		assertTrue(client.startRecorder(app, "rec", "memo"));
		// The recording file is named after the given name with .mp3 appended, inside the given
		// folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "rec/memo.mp3").exists());
		assertTrue(client.completeRecorder(app));
		assertFalse(client.completeRecorder(app));
	}

	@Test
	public void videoPlaysOnTheSurface() throws Exception {
		File clip = mediaFile("video", "clip.mp4", 2000);
		Activity activity = Robolectric.setupActivity(Activity.class);
		SurfaceView surface = new SurfaceView(activity);
		// A clip that finished without stopAudio does not stand in for the video.
		mediaFile("music", "song.mp3", 1000);
		assertTrue(client.playAudio(activity, "music", "song.mp3", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MediaPlayer player = client.playVideo(activity, surface.getHolder(), "video", "clip.mp4", null);
		assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// pauseAudio acts on the video's player too, so both kinds of playback go through the
		// client's current player.
		assertTrue(client.pauseAudio(activity));
		// A second call resumes the same player.
		assertSame(player, client.playVideo(activity, surface.getHolder(), "video", "clip.mp4", null));
		assertTrue(client.stopAudio(activity));
		assertNull(client.playVideo(activity, surface.getHolder(), "video", "none.mp4", null));
	}

	@Test
	public void filesThatFailToLoadLeaveNoPlayerOrRecorder() throws Exception {
		File bad = mediaFile("music", "bad.mp3", 1000);
		// addException makes setDataSource on this path throw the given IOException, so every
		// loader below fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
		Activity activity = Robolectric.setupActivity(Activity.class);
		SurfaceHolder holder = new SurfaceView(activity).getHolder();
		assertFalse(client.playAudio(activity, "music", "bad.mp3", null));
		// After a failed load no player is kept, so there is nothing to pause.
		assertFalse(client.pauseAudio(activity));
		// HmiClient does not offer the background-music form; an app reaches it through AudioAPI.
		AudioAPI audio = new AudioAPI();
		assertFalse(audio.playAudio(activity, holder, "music", "bad.mp3"));
		assertFalse(audio.pauseAudio(activity));
		// The same bad file also fails as video, which returns null rather than a player.
		assertNull(client.playVideo(activity, holder, "music", "bad.mp3", null));
		assertFalse(client.pauseAudio(activity));

		// A file where the folder should be makes the recording fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile());
		assertFalse(client.startRecorder(activity, "blocked", "memo"));
		assertFalse(client.completeRecorder(activity));
	}
}
