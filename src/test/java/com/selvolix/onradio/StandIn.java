package com.selvolix.onradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

// Test and start helper: the stand-in servers of stubs/ with the app pointed at them.
final class StandIn {
	static StandInServer server;

	private StandIn() {
	}

	// Starts the stand-in once, points Configs at it, lets the MediaPlayer play its streams
	// (the device's part) and resets the app state that a test relies on.
	static void start() throws Exception {
		// the downloads that an earlier test started end, and show, before its state is reset
		FutureTask<Void> earlierDownloads = new FutureTask<>(() -> null);
		// The serial executor runs tasks in order, so this empty task ends only after every
		// download queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(earlierDownloads);
		earlierDownloads.get();
		// Delivers those downloads' results, posted to the main looper, before the reset below.
		shadowOf(Looper.getMainLooper()).idle();

		// One server serves the whole run; each test only points Configs at it again.
		if (server == null) {
			server = new StandInServer(Paths.get("stubs"), 3_600_000);
		}
		Configs.JSON_URL = server.url() + "/stations.json";
		Configs.ITUNES_SEARCH_URL = server.url() + "/search?entity=song&term=";
		// Every data source reports one hour of length and no preparation delay, so prepare
		// succeeds for any stream URL.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

		// -1 means no station is chosen. The views are nulled so that a test sees only the screens
		// it creates.
		Configs.stationIndex = -1;
		Configs.CURRENT_STATION_NAME = "";
		Configs.CURRENT_STATION_URL = null;
		Configs.CURRENT_STATION_IMAGEURL = null;
		Configs.CURRENT_STATION_TITLE = null;
		Configs.CURRENT_STATION_LAST_TITLE = null;
		Configs.CURRENT_STATION_BITMAP_COVER = null;
		Configs.CURRENT_STATION_BITMAP_IMAGE = null;
		RadioPlayer.mediaPlayer = null;
		RadioPlayer.playerPrepared = false;
		RadioPlayer.playerPaused = true;
		RadioPlayer.playerStopped = true;
		JSON.albumArtwork = null;
		StationsView.nowPlaying = null;
		NowPlayingView.songName = null;
		NowPlayingView.albumArt = null;
		NowPlayingView.notificationManager = null;
		NowPlayingView.currentProgress = 0;
	}

	// The launcher activity with its station list loaded.
	static StationsView launchStations() {
		StationsView activity = Robolectric.buildActivity(StationsView.class).setup().get();
		// The three stations that the tests use.
		waitFor(() -> StationsView.stationsListView.getChildCount() == 3);
		return activity;
	}

	static long liveThreads(Predicate<Thread> which) {
		return Thread.getAllStackTraces().keySet().stream().filter(which).count();
	}

	static View card(int row) {
		return StationsView.stationsListView.getChildAt(row);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	// Taps the station's card and opens the now-playing screen it starts, once the stream plays.
	static NowPlayingView play(int row) {
		StationsView stations = launchStations();
		card(row).performClick();
		waitFor(() -> RadioPlayer.playerPrepared);
		// The screen that the tap started opens only once the player is prepared.
		return open(stations, NowPlayingView.class);
	}

	// The About dialog shows the app's name, slogan and imprint; its okay closes it.
	static void assertAboutShownAndClosed() {
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(Configs.APP_NAME, text(about.findViewById(R.id.appName)));
		assertEquals(Configs.APP_SLOGAN, text(about.findViewById(R.id.appSlogan)));
		assertEquals(Configs.APP_IMPRINT, text(about.findViewById(R.id.imprint)));
		about.findViewById(R.id.okayButton).performClick();
		assertFalse(about.isShowing());
	}

	// Creates the activity that the given one started last, as Android would.
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Passes the intent along, so the activity reads the same extras it would on a device.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	// Runs the main looper, its clock moving on, until the condition holds, failing after 20 seconds.
	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			// Each round moves the looper clock 50 ms so delayed posts come due. The short sleep
			// lets background threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
