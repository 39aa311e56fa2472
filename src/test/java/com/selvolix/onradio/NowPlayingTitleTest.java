/*
 * These Robolectric tests check how the stream's current title reaches the now-playing texts, the
 * station list's nowPlaying bar and the notification. Each test starts from the state
 * StandIn.start resets and opens a station with play(row). Titles, searches and image downloads
 * arrive on other threads, so every check first polls with waitFor.
 */
package com.selvolix.onradio;

import static com.selvolix.onradio.NowPlayingViewTest.shown;
import static com.selvolix.onradio.StandIn.card;
import static com.selvolix.onradio.StandIn.launchStations;
import static com.selvolix.onradio.StandIn.play;
import static com.selvolix.onradio.StandIn.text;
import static com.selvolix.onradio.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTitleTest {
	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void streamTitleShowsAsSongAndArtistOnBothScreensAndInTheNotification() {
		play(0);
		// The test expects "Nordlicht - Weites Land" to be split at the dash without trimming, so
		// the song keeps a leading space and the artist a trailing one, while the bar and the
		// notification show the whole title.
		waitFor(() -> " Weites Land".equals(text(NowPlayingView.songName)));
		assertEquals("Nordlicht ", text(NowPlayingView.artistName));
		assertEquals("ON Rock: Nordlicht - Weites Land", text(StationsView.nowPlaying));
		Notification notification = shadowOf(NowPlayingView.notificationManager).getNotification(Configs.notificationID);
		assertEquals("Nordlicht - Weites Land", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// the song's artwork, then a title the search does not find keeps the station image
	@Test
	public void albumArtOfTheSongOrTheStationImage() {
		NowPlayingView activity = play(0);
		// with downloads that take a second, the search's answer does not wait for the cover
		ShadowPausedAsyncTask.overrideExecutor(download -> AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			LockSupport.parkNanos(1_000_000_000L);
			download.run();
		}));
		waitFor(() -> Configs.CURRENT_STATION_TITLE != null && Configs.CURRENT_STATION_TITLE.equals(Configs.CURRENT_STATION_LAST_TITLE));
		// Once the title is settled, the cover is still the station image. Only the delayed
		// download replaces it with a 275-pixel cover, which is shown with an animation.
		assertSame(Configs.CURRENT_STATION_BITMAP_IMAGE, Configs.CURRENT_STATION_BITMAP_COVER);
		waitFor(() -> Configs.CURRENT_STATION_BITMAP_COVER != Configs.CURRENT_STATION_BITMAP_IMAGE);
		Bitmap cover = shown(NowPlayingView.albumArt);
		assertSame(Configs.CURRENT_STATION_BITMAP_COVER, cover);
		assertEquals(275, cover.getWidth());
		assertFalse(shadowOf(NowPlayingView.albumArt).getAnimations().isEmpty());

		activity.findViewById(R.id.nextButton).performClick();
		waitFor(() -> Configs.CURRENT_STATION_BITMAP_IMAGE != null);
		Bitmap jazzImage = Configs.CURRENT_STATION_BITMAP_IMAGE;
		// Searches are counted before the wait, so a higher count proves the jazz title was
		// searched and found nothing, and the station image stays shown.
		int searches = StandIn.server.searchesAnswered();
		waitFor(() -> "Blue Evening Session".equals(Configs.CURRENT_STATION_TITLE) && StandIn.server.searchesAnswered() > searches);
		assertSame(jazzImage, shown(NowPlayingView.albumArt));
	}

	// titles without "-", streams without metadata, a stopped station and one still loading
	@Test
	public void otherwiseTheStationTextsShow() throws Exception {
		NowPlayingView activity = play(1);
		// A title without a dash shows in the bar, but the screen keeps the station's name and
		// description as song and artist.
		waitFor(() -> "ON Jazz: Blue Evening Session".equals(text(StationsView.nowPlaying)));
		assertEquals("ON Jazz", text(NowPlayingView.songName));
		assertEquals("Jazz zum Entspannen", text(NowPlayingView.artistName));

		activity.findViewById(R.id.nextButton).performClick();
		waitFor(() -> RadioPlayer.playerPrepared);
		// The talk stream sends no icy-metaint header, so MetaData returns null.
		assertNull(new MetaData().getStreamTitle());
		assertEquals("ON Talk", text(NowPlayingView.songName));
		assertEquals("Gespräche und Nachrichten", text(NowPlayingView.artistName));

		activity.findViewById(R.id.playStopButton).performClick();
		// After a stop, a newly created screen shows the stopped text. A screen created right
		// after a card tap, before the station is prepared, shows the loading text with the
		// station name as artist.
		Robolectric.buildActivity(NowPlayingView.class).setup();
		assertEquals(Configs.PLAYER_STOPPED_TEXT_DEFAULT, text(NowPlayingView.songName));

		launchStations();
		card(0).performClick();
		Robolectric.buildActivity(NowPlayingView.class).create();
		assertEquals(Configs.LOADING_STATION_TEXT_DEFAUT, text(NowPlayingView.songName));
		assertEquals("ON Rock", text(NowPlayingView.artistName));
	}
}
