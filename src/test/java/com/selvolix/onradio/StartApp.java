/*
 * Launches the app under Robolectric with native graphics against the local server from StandIn,
 * prints its station list and saves a picture of the start screen. The launcher activity is looked
 * up from the package manager's launch intent. The method waits until every station has a row and
 * the last row's image has loaded, prints each row's name and description, and then draws the
 * window into a PNG under target/.
 */
package com.selvolix.onradio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start (README): Robolectric hosts the app as Android would, against the stand-ins in stubs/.
// Run with: mvn -B test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIn.start();
		System.out.println("Stand-in servers at " + StandIn.server.url());

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the manifest's launcher activity is not a
		// StationsView.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		StationsView stations = Robolectric.buildActivity(launcher.asSubclass(StationsView.class), launch).setup().get();

		ListView list = StationsView.stationsListView;
		// The child count must equal the adapter's count, so every station has a row before the
		// rows are printed.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
				&& ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.stationImage)).getDrawable() != null);
		for (int row = 0; row < list.getChildCount(); row++) {
			View card = list.getChildAt(row);
			System.out.println(((TextView) card.findViewById(R.id.stationName)).getText() + " - "
					+ ((TextView) card.findViewById(R.id.stationDesc)).getText());
		}

		View screen = stations.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/stations.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
