/*
 * Exercises GBSpeaker's microphone capture and voice playback on a started AppActivity, with
 * GBSpeaker's native callbacks recorded by NativeCalls. A scripted ShadowAudioRecord source feeds
 * the capture, which is seen from the test only through polling, so waitFor is used until the
 * expected bytes or the close call appear. The no-microphone test swaps in a recorder shadow whose
 * start fails and follows the settings dialog that open then shows. Playback registers
 * ShadowMediaPlayer media info and uses a create listener to reach each player GBSpeaker makes.
 */
package com.ls.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.zentenex.AppActivity;
import com.zentenex.NativeCalls;
import com.zentenex.game.huawei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Voice capture and playback through GBSpeaker, on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowGBSpeaker.class)
public class GBSpeakerTest {
	private AppActivity activity;

	/** A recorder whose recording never starts, as on a phone without the mic permission. */
	@Implements(AudioRecord.class)
	public static class ShadowAudioRecordWithoutMic {
		/**
		 * A positive minimum buffer size lets the recorder be sized normally, so the only failure
		 * is at start.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
			return 1024;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			// Returning ERROR makes every start fail.
			return AudioRecord.ERROR;
		}
	}

	@Before
	public void startApp() {
		NativeCalls.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void clearSource() {
		// The audio source is static in ShadowAudioRecord, so it is cleared after each test to
		// keep the scripted feed from reaching another test.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Polls every 10 ms for at most 500 tries, about 5 seconds, then returns quietly; if the
	 * condition is still false, the assertions that follow catch it.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void capturesTheMicUntilClosed() throws Exception {
		final byte[] fed = {1, 2, 3, 4, 5};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private boolean mFailed = false;
			private boolean mFed = false;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// A read error, as from a lost device, comes first: capture goes on past it.
				if (!mFailed) {
					mFailed = true;
					return AudioRecord.ERROR_DEAD_OBJECT;
				}
				if (mFed) {
					// Once the bytes are delivered, each later read parks for 1 ms and returns 0,
					// so the capture loop does not spin while nothing is fed.
					LockSupport.parkNanos(1000000);
					return 0;
				}
				mFed = true;
				System.arraycopy(fed, 0, audioData, offsetInBytes, fed.length);
				return fed.length;
			}
		});
		assertTrue(GBSpeaker.open(8000, (short) 16, (short) 1));
		// A second open while capture is running is refused.
		assertFalse(GBSpeaker.open(8000, (short) 16, (short) 1));
		waitFor(() -> NativeCalls.MIC_DATA.size() == fed.length);
		assertTrue(GBSpeaker.close());
		// Only the first of two closes succeeds.
		assertFalse(GBSpeaker.close());
		waitFor(() -> NativeCalls.CALLS.contains("onMicClose"));
		// onMicData goes to MIC_DATA, not to CALLS, so the list holds only the open and the close,
		// in that order.
		assertEquals(Arrays.asList("onMicOpen", "onMicClose"), NativeCalls.CALLS);
		// The error read and the zero-length reads add no bytes, so exactly the five fed bytes
		// arrive.
		assertArrayEquals(fed, NativeCalls.MIC_DATA.toByteArray());
	}

	@Test
	@Config(shadows = ShadowAudioRecordWithoutMic.class)
	public void withoutTheMicOpenOffersTheSettings() {
		// Because start fails, open returns false and shows a dialog that offers the settings.
		assertFalse(GBSpeaker.open(8000, (short) 16, (short) 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		// The message and the cancel label come from the gamebox library's resources, and the
		// title from the app's.
		assertEquals(activity.getString(com.ls.gamebox.R.string.no_record_permission), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(com.ls.gamebox.R.string.cancel),
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While every intent may start, the first screen tried is MIUI's security center.
		assertEquals("com.miui.securitycenter", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Without MIUI's and Meizu's screens, the app-details screen is started.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an intent that resolves to no activity fail, so
		// only the app-details intent, which gets resolve info here, can start.
		ResolveInfo details = new ResolveInfo();
		details.activityInfo = new ActivityInfo();
		details.activityInfo.packageName = "com.android.settings";
		details.activityInfo.name = "com.android.settings.InstalledAppDetails";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null)), details);
		// Open fails again and shows a new dialog, so the positive button is clicked on the latest
		// one.
		assertFalse(GBSpeaker.open(8000, (short) 16, (short) 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void playVoicePlaysTheFile() throws Exception {
		// A real temp file is used so the path exists, and deleteOnExit removes it when the test
		// JVM ends.
		File voice = File.createTempFile("voice", ".amr");
		voice.deleteOnExit();
		FileOutputStream out = new FileOutputStream(voice);
		// Writes the AMR file header as the file's content.
		out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		out.close();
		// Registers 1000 ms of duration and no preparation delay for this path, so the shadow
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Keeps every MediaPlayer GBSpeaker creates, in order: index 0 plays the voice and index 1
		// is the one for the missing file.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		GBSpeaker.playVoice(voice.getPath());
		assertEquals(DataSource.toDataSource(voice.getPath()), shadowOf(players.get(0)).getDataSource());
		// playVoice starts playback at once, with no looper step.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// The player is released when the voice ends, and when the file cannot be read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Idling for 1000 ms, the whole registered duration, lets playback complete.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		String missing = voice.getPath() + ".missing";
		// setDataSource on this path throws this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException(missing));
		GBSpeaker.playVoice(missing);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}
}
