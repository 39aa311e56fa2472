/*
 * An AsyncTask downloads an image from the URL passed to execute() on a background thread, decodes
 * it with BitmapFactory, and then sets it on the ImageView given to the constructor on the UI
 * thread.
 */
package com.selvolix.onradio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class StationIcon {

	// Downloads the image at the URL given to execute() and shows it in the ImageView.
	public static class getImage extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;

		public getImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try (InputStream inputStream = new URL(urls[0]).openStream()) {
				return BitmapFactory.decodeStream(inputStream);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap comes from an IOException or from data BitmapFactory cannot decode,
			// and in either case the view keeps the image it already shows.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
