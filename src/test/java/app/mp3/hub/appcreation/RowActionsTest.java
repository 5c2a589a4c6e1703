/*
 * Checks what a result row's Play and Download buttons, the seek bar panel, the download receiver
 * and Back do, each on an activity that has already searched and opened the first row. Playing and
 * downloading go through Robolectric's MediaPlayer and DownloadManager shadows, each stream url
 * gets a duration from addMediaInfo, and AsyncTask work runs at once unless a test queues it.
 */
package app.mp3.hub.appcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	/**
	 * Must match the url the app hands to the player character for character, since the media info
	 * below is looked up by data source.
	 */
	static final String STREAM = "https://api.sndcdn.com/tracks/104/stream?client_id=YOUR_CLIENT_ID";
	ActivityController<MainActivity> controller;
	MainActivity activity;
	View row;

	/** Searches "AC/DC Live" (a 215000 ms stream) and opens its row's buttons. */
	@Before
	public void searchAndOpenRow() throws Exception {
		// Static, so it is cleared here; the search in setup sets it again.
		MainActivity.isNet = false;
		StubNetwork.server();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Duration 215000 ms with no preparation delay, so prepare() finishes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(215000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		row = SearchTest.search(activity, "ac/dc live").getChildAt(0);
		// Opens the row's Play and Download buttons, which stay hidden until the row is tapped.
		row.performClick();
	}

	/** Only what is due now runs: a playing song reposts its seek bar update every 100 ms. */
	void click(int id) {
		row.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playStreamsTheTrackWithItsSeekBar() {
		click(R.id.btnPlay);

		SeekBar seekBar = activity.findViewById(R.id.seekBarGetData);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mRelSeekBar).getVisibility());
		assertTrue(activity.player.isPlaying());
		assertEquals(DataSource.toDataSource(STREAM), shadowOf(activity.player).getDataSource());
		// 215000 ms is 215 s, or 3 min 35 s.
		assertEquals("03:35", ((TextView) activity.findViewById(R.id.endTime)).getText().toString());
		assertEquals(215000, seekBar.getMax());

		// As the host's player does, hand a 50% buffering update to the listener registered with it.
		MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(activity.player,
				"mOnBufferingUpdateListener");
		listener.onBufferingUpdate(activity.player, 50);
		// 50% of 215000 is 107500: secondary progress is the percent times the duration over 100.
		assertEquals(107500, seekBar.getSecondaryProgress());
	}

	@Test
	public void playingAgainOrLeavingStopsTheOldSeekBarLoopAndThePlayer() {
		click(R.id.btnPlay);
		Runnable firstLoop = activity.mRunnable;
		click(R.id.btnPlay);
		// 200 ms covers two 100 ms reposts, so a loop left running would still be queued.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertFalse(activity.mHandler.hasCallbacks(firstLoop));
		assertTrue(activity.mHandler.hasCallbacks(activity.mRunnable));

		// Ending the activity removes the update loop and releases the player, which puts it in
		// END.
		controller.pause().stop().destroy();
		assertFalse(activity.mHandler.hasCallbacks(activity.mRunnable));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
	}

	@Test
	public void tappingAnotherSongWhileOneLoadsPlaysTheLastTapped() throws Exception {
		String second = "https://api.sndcdn.com/tracks/102/stream?client_id=YOUR_CLIENT_ID";
		// Both rows of the second search get media info; the second row's 320000 ms is the end
		// time checked below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.sndcdn.com/tracks/101/stream?client_id=YOUR_CLIENT_ID"),
				new MediaInfo(428000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new MediaInfo(320000, 0));
		ListView list = SearchTest.search(activity, "daft punk");
		List<Runnable> background = new ArrayList<>();
		// From now on AsyncTask work is only queued, so the test decides when each task runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		List<ShadowMediaPlayer.State> whileLoading = new ArrayList<>();
		// The second song is tapped while the worker is in the first song's prepare().
		activity.player = new MediaPlayer() {
			@Override
			public void prepare() throws IOException {
				// Only the first prepare() taps, so the second song's own prepare() runs
				// unhindered.
				if (whileLoading.isEmpty()) {
					list.getChildAt(1).findViewById(R.id.btnPlay).performClick();
					whileLoading.add(shadowOf(this).getState());
				}
				super.prepare();
			}
		};

		// This tap queues the first song's task; the second tap, made inside that task, queues the
		// next one.
		list.getChildAt(0).findViewById(R.id.btnPlay).performClick();
		// One at a time, in the order tapped, as AsyncTask runs them.
		while (!background.isEmpty()) {
			background.remove(0).run();
		}
		ShadowLooper.idleMainLooper();

		// Exactly one tap came, while the first song had its data source set but was not yet
		// prepared.
		assertEquals(List.of(ShadowMediaPlayer.State.INITIALIZED), whileLoading);
		assertEquals(DataSource.toDataSource(second), shadowOf(activity.player).getDataSource());
		assertTrue(activity.player.isPlaying());
		// 320000 ms is 320 s, or 5 min 20 s, so the end time belongs to the song tapped last.
		assertEquals("05:20", ((TextView) activity.findViewById(R.id.endTime)).getText().toString());
	}

	@Test
	public void playSeekBarPausesAndResumes() {
		click(R.id.btnPlay);
		ImageButton button = activity.findViewById(R.id.playSeekBar);

		button.performClick();
		assertFalse(activity.player.isPlaying());
		// createdFromResId tells which icon resource the button now shows.
		assertEquals(android.R.drawable.ic_media_play, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		assertTrue(activity.player.isPlaying());
		assertEquals(android.R.drawable.ic_media_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void releasingTheThumbSeeks() {
		click(R.id.btnPlay);
		SeekBar seekBar = activity.findViewById(R.id.seekBarGetData);

		seekBar.setProgress(60000);
		// setProgress alone doesn't call onStopTrackingTouch, so the test calls it as lifting the
		// thumb would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		ShadowLooper.idleMainLooper();

		// The progress 60000 is a position in ms, because the bar's max is the duration.
		assertEquals(60000, activity.player.getCurrentPosition());
	}

	@Test
	public void downloadQueuesTheStreamUnderMusic() {
		click(R.id.btnDownload);

		ShadowDownloadManager downloads = shadowOf(activity.downloadManager);
		assertEquals(1, downloads.getRequestCount());
		// The app keeps the queued id in default preferences under DOWNLOAD_ID; -1 means none was
		// saved.
		long id = PreferenceManager.getDefaultSharedPreferences(activity).getLong("DOWNLOAD_ID", -1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		assertEquals(STREAM, request.getUri().toString());
		assertEquals("AC/DC Live", request.getTitle());
		// The '/' in the title becomes '_' in the file name: AC/DC Live gives AC_DC Live.mp3.
		assertTrue(request.getDestination().getPath().endsWith("Music/MP3_HUB/AC_DC Live.mp3"));
		assertEquals("Download Started...Please Check Notification", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowActionsNeedTheLastSearchToHaveFoundANetwork() {
		// Cleared after setup's search set it, as if the last search had found no network.
		MainActivity.isNet = false;

		click(R.id.btnPlay);
		assertEquals("No Internet Connection Try Again...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.mRelSeekBar).getVisibility());

		ShadowToast.reset();
		click(R.id.btnDownload);
		assertEquals("No Internet Connection Try Again...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(activity.downloadManager).getRequestCount());
	}

	@Test
	public void downloadNotificationOpensTheDownloadsScreen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started.getAction());
		// Exactly FLAG_ACTIVITY_NEW_TASK, which an activity started from a non-activity context
		// needs.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

		// Any other download action starts nothing.
		new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backClosesTheActivity() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
