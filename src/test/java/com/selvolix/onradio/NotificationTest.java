/*
 * Checks under Robolectric that the playback notification drives the player the way the screen
 * does. After StandIn.start resets shared state, play(0) starts the first station and the test
 * waits for the notification to carry its name. It then fires the notification's three actions in
 * turn and, after each one, waits for the result in RadioPlayer, Configs.stationIndex or the
 * now-playing views.
 */
package com.selvolix.onradio;

import static com.selvolix.onradio.NowPlayingViewTest.background;
import static com.selvolix.onradio.StandIn.play;
import static com.selvolix.onradio.StandIn.text;
import static com.selvolix.onradio.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	// previous / next wrap from the first station to the last and back through Receiver
	@Test
	public void notificationButtonsWorkLikeTheScreenButtons() throws Exception {
		play(0);
		ShadowNotificationManager manager = shadowOf(NowPlayingView.notificationManager);
		assertNotNull(NowPlayingView.notificationManager.getNotificationChannel(Configs.CHANNEL_ID));
		// The notification is posted asynchronously, so the test polls until its title reads "ON
		// Rock" instead of reading it once.
		waitFor(() -> "ON Rock".equals(String.valueOf(manager.getNotification(Configs.notificationID).extras.getCharSequence(Notification.EXTRA_TITLE))));
		Notification notification = manager.getNotification(Configs.notificationID);
		assertEquals(Configs.CHANNEL_ID, notification.getChannelId());
		assertNotNull(notification.getLargeIcon());
		Notification.Action[] actions = notification.actions;
		assertEquals(3, actions.length);

		// Action 1 toggles playback: the first send stops the player and the second plays again,
		// each time shown by the play/stop button's drawable.
		actions[1].actionIntent.send();
		waitFor(() -> RadioPlayer.playerStopped);
		assertEquals(R.drawable.btn_play, background(NowPlayingView.playStopButton));
		actions[1].actionIntent.send();
		waitFor(() -> RadioPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_stop, background(NowPlayingView.playStopButton));

		// From index 0, action 0 wraps back to index 2, the last of the three stations. From
		// there, action 2 wraps forward to index 0.
		actions[0].actionIntent.send();
		waitFor(() -> Configs.stationIndex == 2);
		assertEquals("ON Talk", text(NowPlayingView.stationName));
		actions[2].actionIntent.send();
		waitFor(() -> Configs.stationIndex == 0);
		assertEquals("ON Rock", text(NowPlayingView.stationName));
	}
}
