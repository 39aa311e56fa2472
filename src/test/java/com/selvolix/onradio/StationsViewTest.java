/*
 * These Robolectric tests cover the station list screen: rows built from the server's
 * stations.json, row shading, reloading by pulling down, the menu dialog, About and the nowPlaying
 * bar. Each test starts from StandIn.start and opens the list with launchStations, which waits for
 * the three rows.
 */
package com.selvolix.onradio;

import static com.selvolix.onradio.StandIn.card;
import static com.selvolix.onradio.StandIn.launchStations;
import static com.selvolix.onradio.StandIn.text;
import static com.selvolix.onradio.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StationsViewTest {
	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void listsTheStationsOfTheWebServer() {
		launchStations();
		assertEquals("ON Rock", text(card(0).findViewById(R.id.stationName)));
		assertEquals("Jazz zum Entspannen", text(card(1).findViewById(R.id.stationDesc)));
		// Station images download separately from the list, so the test polls for the third row's
		// drawable instead of asserting it at once.
		waitFor(() -> ((ImageView) card(2).findViewById(R.id.stationImage)).getDrawable() != null);
	}

	@Test
	public void rowsSurviveAStationWithoutDescriptionAndEverySecondCardIsDark() throws Exception {
		launchStations();
		// Odd rows get a ColorDrawable of the dark primary colour, while row 0 has some other
		// background.
		assertFalse(card(0).getBackground() instanceof ColorDrawable);
		assertEquals(Color.parseColor(Configs.COLOR_PRIMARY_DARK), ((ColorDrawable) card(1).getBackground()).getColor());

		// Removing the description from the loaded JSON and setting the same adapter again
		// rebuilds the rows. The row without a description shows empty text, and the row after it
		// still fills.
		JSON.stationsArray.getJSONObject(1).remove(Configs.STATION_DESC);
		StationsView.stationsListView.setAdapter(StationsView.stationsListView.getAdapter());
		waitFor(() -> StationsView.stationsListView.getChildCount() == 3);
		assertEquals("", text(card(1).findViewById(R.id.stationDesc)));
		assertEquals("ON Talk", text(card(2).findViewById(R.id.stationName)));
	}

	@Test
	public void pullingDownLoadsTheListAgain() {
		launchStations();
		long dispatchers = StandIn.liveThreads(thread -> thread instanceof NetworkDispatcher);
		// With the adapter cleared, seeing three rows again later proves that a reload happened.
		StationsView.stationsListView.setAdapter(null);

		// A drag from y 10 to 400 in steps of 20 pulls the SwipeRefreshLayout far enough to start
		// refreshing.
		long time = SystemClock.uptimeMillis();
		StationsView.swipeContainer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20) {
			StationsView.swipeContainer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		StationsView.swipeContainer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(StationsView.swipeContainer.isRefreshing());
		// Robolectric draws no frames, so the spinner's animation never ends to notify the listener: notify it here
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(StationsView.swipeContainer, "mListener");
		listener.onRefresh();

		waitFor(() -> StationsView.stationsListView.getChildCount() == 3 && !StationsView.swipeContainer.isRefreshing());
		// every load goes through the same request threads
		assertEquals(dispatchers, StandIn.liveThreads(thread -> thread instanceof NetworkDispatcher));

		// a load that fails stops the spinner too, and the list stays
		Configs.JSON_URL = StandIn.server.url() + "/missing.json";
		StationsView.swipeContainer.setRefreshing(true);
		listener.onRefresh();
		waitFor(() -> !StationsView.swipeContainer.isRefreshing());
		assertEquals(3, StationsView.stationsListView.getChildCount());
	}

	@Test
	public void menuShowsTheWebsiteAndOpensIt() {
		StationsView activity = launchStations();
		activity.findViewById(R.id.popUpMenu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(Configs.WEB_URL, text(menu.findViewById(R.id.url)));

		menu.findViewById(R.id.website).performClick();
		// Tapping the website row must start an ACTION_VIEW intent for Configs.WEB_URL.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Configs.WEB_URL, web.getDataString());

		menu.findViewById(R.id.buttonClose).performClick();
		assertFalse(menu.isShowing());
	}

	@Test
	public void aboutFromTheMenuShowsTheImprint() {
		launchStations().findViewById(R.id.popUpMenu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.aboutView).performClick();
		StandIn.assertAboutShownAndClosed();
	}

	// the bar reopens the station that plays, the first one too; with none chosen it does nothing
	@Test
	public void nowPlayingBarReopensThePlayingStation() {
		StationsView activity = launchStations();
		// StandIn.start leaves stationIndex at -1, so no station is chosen, and tapping the bar or
		// its indicator starts nothing.
		StationsView.nowPlaying.performClick();
		StationsView.isPlaying.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		card(0).performClick();
		// This consumes the NowPlayingView start caused by the card tap, so the next read sees
		// only what the bar starts.
		shadowOf(activity).getNextStartedActivity();
		StationsView.nowPlaying.performClick();
		assertEquals(NowPlayingView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		StationsView.isPlaying.performClick();
		assertEquals(NowPlayingView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Index 0 counts as a chosen station, unlike -1.
		assertEquals(0, Configs.stationIndex);
	}
}
