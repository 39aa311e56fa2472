/*
 * These Robolectric tests cover the now-playing screen: play and stop, switching to neighbouring
 * stations, volume, the info screen, the About dialog and timer cleanup on destroy. The static
 * helpers here are also imported by the other test classes. They read the bitmap an ImageView
 * shows and the resource a background was created from. assertPlaying waits for the station image
 * and then checks the station's name, the player's data source and the image shown.
 */
package com.selvolix.onradio;

import static com.selvolix.onradio.StandIn.open;
import static com.selvolix.onradio.StandIn.play;
import static com.selvolix.onradio.StandIn.text;
import static com.selvolix.onradio.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingViewTest {
	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	/**
	 * This assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
	 */
	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * It waits for the station image first, because the album art is compared with it by identity.
	 * The expected data source is the server URL plus "/stream/" and the stream name, for example
	 * "/stream/talk".
	 */
	static void assertPlaying(String station, String stream) {
		waitFor(() -> Configs.CURRENT_STATION_BITMAP_IMAGE != null);
		assertEquals(station, text(NowPlayingView.stationName));
		assertEquals(DataSource.toDataSource(StandIn.server.url() + "/stream/" + stream), shadowOf(RadioPlayer.mediaPlayer).getDataSource());
		assertSame(Configs.CURRENT_STATION_BITMAP_IMAGE, shown(NowPlayingView.albumArt));
		waitFor(() -> RadioPlayer.mediaPlayer.isPlaying());
	}

	/**
	 * Returns the resource id that Robolectric recorded for the background, so it can be compared
	 * with R.drawable constants.
	 */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	// on a station without titles, so that no album art replaces the station image
	@Test
	public void tappingAStationPlaysItsStream() {
		play(2);
		assertPlaying("ON Talk", "talk");
		// The server draws station images 100 pixels square, so a width of 100 shows that the
		// station image, not a cover, is displayed.
		assertEquals(100, shown(NowPlayingView.albumArt).getWidth());
		assertEquals(R.drawable.btn_stop, background(NowPlayingView.playStopButton));
	}

	@Test
	public void playStopButtonStopsAndPlaysAgain() {
		play(0);
		NowPlayingView.playStopButton.performClick();
		assertFalse(RadioPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play, background(NowPlayingView.playStopButton));
		assertFalse(NowPlayingView.animation.isRunning());

		NowPlayingView.playStopButton.performClick();
		waitFor(() -> RadioPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_stop, background(NowPlayingView.playStopButton));
		assertTrue(NowPlayingView.animation.isRunning());
	}

	// the neighbours, wrapping from the first station to the last and back
	@Test
	public void previousAndNextPlayTheNeighbouringStations() {
		NowPlayingView activity = play(0);
		waitFor(() -> Configs.CURRENT_STATION_BITMAP_IMAGE != null);
		Bitmap rockCover = shown(NowPlayingView.albumArt);
		MediaPlayer rockPlayer = RadioPlayer.mediaPlayer;
		// Previous from index 0 wraps to the last station, talk.
		activity.findViewById(R.id.previousButton).performClick();
		// the tap waits for no image download, and the old player is released
		assertNull(Configs.CURRENT_STATION_BITMAP_IMAGE);
		// END is the state the shadow player enters after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(rockPlayer).getState());
		assertPlaying("ON Talk", "talk");
		assertNotSame(rockCover, shown(NowPlayingView.albumArt));
		activity.findViewById(R.id.nextButton).performClick();
		assertPlaying("ON Rock", "rock");
		activity.findViewById(R.id.nextButton).performClick();
		// back and on again while jazz still prepares, where a device refuses stop()
		shadowOf(RadioPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// Under ASSERT, any call the preparing player's state does not allow throws instead of
		// being ignored, so these two quick taps fail if switching calls stop() too early.
		activity.findViewById(R.id.previousButton).performClick();
		activity.findViewById(R.id.nextButton).performClick();
		assertPlaying("ON Jazz", "jazz");
	}

	@Test
	public void volumeFollowsTheBarAndTheBarFollowsTheSystem() {
		NowPlayingView activity = play(0);
		AudioManager audio = NowPlayingView.audioManager;
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Setting the system volume directly must move the bar, which shows that the bar follows
		// AudioManager and not only its own touches.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		waitFor(() -> NowPlayingView.volumeBar.getProgress() == 3);

		// The max and min buttons set the music stream to its limits, and each volume key steps it
		// by one: from max down to max - 1 and from 0 up to 1.
		activity.findViewById(R.id.volumeMaxButton).performClick();
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max - 1);
		activity.findViewById(R.id.volumeMinButton).performClick();
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 1);
	}

	@Test
	public void infoShowsTheStationAndReturns() {
		NowPlayingView activity = play(1);
		waitFor(() -> Configs.CURRENT_STATION_BITMAP_IMAGE != null);
		activity.findViewById(R.id.nowPlayingInfo).performClick();
		// open also asserts that the next activity started is InfoDetailView.
		InfoDetailView info = open(activity, InfoDetailView.class);
		assertEquals("ON Jazz", text(info.findViewById(R.id.stationViewName)));
		assertEquals("ON Jazz", text(info.findViewById(R.id.stationNameLabel)));
		assertEquals("Jazz zum Entspannen", text(info.findViewById(R.id.stationDescLabel)));
		assertEquals("Klassischer und moderner Jazz, Tag und Nacht.", text(info.findViewById(R.id.stationLongDescLabel)));
		assertSame(Configs.CURRENT_STATION_BITMAP_IMAGE, shown(info.findViewById(R.id.stationImageView)));
		assertNotNull(Configs.CURRENT_STATION_BITMAP_IMAGE);

		// Back and okay must each start NowPlayingView again, and open checks each started
		// activity's class in turn.
		info.findViewById(R.id.backButton).performClick();
		open(info, NowPlayingView.class);
		info.findViewById(R.id.okayButton).performClick();
		open(info, NowPlayingView.class);

		// a now-playing screen that is destroyed leaves none of its timers running
		long timers = StandIn.liveThreads(thread -> thread.getName().startsWith("Timer-"));
		Robolectric.buildActivity(NowPlayingView.class).setup().destroy();
		waitFor(() -> StandIn.liveThreads(thread -> thread.getName().startsWith("Timer-")) == timers);
	}

	@Test
	public void aboutShowsTheImprint() {
		play(0).findViewById(R.id.aboutView).performClick();
		StandIn.assertAboutShownAndClosed();
	}
}
