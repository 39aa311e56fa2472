/*
 * Fetches remote JSON with Volley: the station list from Configs.JSON_URL and album artwork for
 * the current song title from the iTunes search service. Both methods share one request queue,
 * created lazily from the application context, and clear its cache before each request so earlier
 * responses are not reused. Results are stored in the static fields stationsArray and
 * albumArtwork, and the VolleyCallback reports true when the field was updated, so callers read
 * the field after a true result.
 */
package com.selvolix.onradio;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
	/**
	 * Replaced by the "station" array of each successful station response.
	 */
	public static JSONArray stationsArray;
	public static String albumArtwork;
	/**
	 * Built from the application context, so the queue does not hold on to an activity.
	 */
	private static RequestQueue queue;

	public static void getStations(Context context, final VolleyCallback callback) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.getCache().clear();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Configs.JSON_URL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing or non-array "station" key throws here and the callback receives
					// false.
					stationsArray = response.getJSONArray("station");
					callback.onSuccess(true);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
					callback.onSuccess(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures also report false.
				callback.onSuccess(false);
			}
		});
		queue.add(request);
	}

	public static void getAlbumArtURL(Context context, final VolleyCallback callback) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.getCache().clear();
		// Encoding keeps characters such as spaces and "&" from breaking the query, so "A & B"
		// becomes "A%20%26%20B".
		String itunesServiceURL = Configs.ITUNES_SEARCH_URL + Uri.encode(Configs.CURRENT_STATION_TITLE);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, itunesServiceURL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray resultsArray = response.getJSONArray("results");
					// When there are no results, the callback is not invoked at all.
					if (resultsArray.length() > 0) {
						JSONObject song = resultsArray.getJSONObject(0);
						try {
							albumArtwork = song.getString("artworkUrl100");
							// Asks for a larger image by rewriting the size in the URL, so
							// ".../100x100bb.jpg" becomes ".../275x275bb.jpg".
							albumArtwork = albumArtwork.replace("100x100", "275x275");

							if (albumArtwork != null) {
								callback.onSuccess(true);
							} else {
								callback.onSuccess(false);
							}
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
							callback.onSuccess(false);
						}
					}
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
					callback.onSuccess(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors invoke no callback here, unlike in getStations.
				return;
			}
		});
		queue.add(request);
	}


	/**
	 * A true result means the matching static field in JSON was just replaced.
	 */
	public interface VolleyCallback {
		void onSuccess(Boolean result);
	}
}
