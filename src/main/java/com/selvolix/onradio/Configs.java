/*
 * Holds app-wide settings and shared mutable state as public static fields: display texts,
 * endpoint addresses, notification and action identifiers, JSON key names for station entries,
 * colors, and the details and bitmaps of the currently selected station. Other classes read and
 * write these fields directly, for example JSON builds its request URLs from JSON_URL and
 * ITUNES_SEARCH_URL, and InfoDetailView shows the CURRENT_STATION values. It extends Application
 * but adds no lifecycle code of its own. Because the fields are static and mutable, a
 * CURRENT_STATION value must be assigned before a screen or request reads it.
 */
package com.selvolix.onradio;

import android.app.Application;
import android.graphics.Bitmap;

public class Configs extends Application  {
	static public String APP_NAME = "ON Radio";
	static public String APP_SLOGAN = "your choice | your music";
	static public String APP_IMPRINT = "Impressum\nAnbieterkennzeichnung\n" +
			"\n" +
			"Angaben gemäß § 5 Telemediengesetz (TMG)\n" +
			"Beispiel Medien\n" +
			"Max Muster\n" +
			"Musterhaus\n" +
			"Musterstraße 1\n" +
			"D-00000 Musterstadt\n" +
			"\n" +
			"Telefon: +49 (0)000-0000000\n" +
			"Telefax: +49 (0)000-0000001\n" +
			"E-Mail: info(at)beispiel-medien.example\n" +
			"\n" +
			"Umsatzsteuer-Identifikationsnummer gemäß § 27 a Umsatzsteuergesetz: DE000000000\n" +
			"\n" +
			"Plattform der EU-Kommission zur Online-Streitbeilegung: http://ec.europa.eu/consumers/odr\n" +
			"\n" +
			"Wir sind zur Teilnahme an einem Streitbeilegungsverfahren vor einer Verbraucherschlichtungsstelle weder verpflichtet noch bereit.";

	/**
	 * Default player status texts in German for loading, stopped, paused, idle and prepared
	 * states.
	 */
	static public String LOADING_STATION_TEXT_DEFAUT = "Lade Sender ...";
	static public String PLAYER_STOPPED_TEXT_DEFAULT = "Sender gestoppt ...";
	static public String PLAYER_PAUSED_TEXT_DEFAULT = "Sender pausiert ...";
	static public String NOW_PLAYING_TEXT_DEFAULT = "Wählen Sie oben eine Station, um zu beginnen";
	static public String NOW_PLAYING_PREPARED_TEXT_DEFAULT = "Gerade läuft ...";

	static public String WEB_URL = "https://www.radio-beispiel.example";
	static public String JSON_URL = "https://www.radio-beispiel.example/app/stations.json";
	/**
	 * The search term is appended directly after "term=", so callers must URL-encode it, as
	 * JSON.getAlbumArtURL does with Uri.encode.
	 */
	static public String ITUNES_SEARCH_URL = "https://itunes.apple.com/search?entity=song&term=";

	static public String CHANNEL_ID = "com.selvolix.onradio.news";

	static public String PREV_ACTION = "action.prev";
	static public String NEXT_ACTION = "action.next";
	static public String TOGGLE_ACTION = "action.toggle";

	static public int notificationID = 101;

	/**
	 * Key names to look up in each station object of the fetched station array.
	 */
	static public String STATION_NAME = "name";
	static public String STATION_URL = "streamURL";
	static public String STATION_DESC = "desc";
	static public String STATION_LONGDESC = "longDesc";
	static public String STATION_IMAGEURL = "imageURL";

	/**
	 * InfoDetailView shows CURRENT_STATION_NAME unchanged, so until other code assigns it the name
	 * labels stay blank.
	 */
	static public String CURRENT_STATION_NAME = "";
	static public int stationIndex = -1;

	static public String COLOR_PRIMARY = "#ffffff";
	static public String COLOR_PRIMARY_DARK = "#1e1e24";
	static public String COLOR_PRIMARY_ACCENT = "#807f7f";

	static public String ABOUT_TEXT = "Über";
	static public String WEBSITE_TEXT = "Website";
	static public String OKAY_TEXT = "Okay";

	/**
	 * These start as null; InfoDetailView null-checks only the image bitmap, and getAlbumArtURL
	 * builds its query from CURRENT_STATION_TITLE, so the title should be set before that call.
	 */
	static public String CURRENT_STATION_IMAGEURL;
	static public String CURRENT_STATION_URL;
	static public String CURRENT_STATION_TITLE;
	static public String CURRENT_STATION_LAST_TITLE;
	static public String CURRENT_STATION_DESC;
	static public String CURRENT_STATION_LONGDESC;
	static public Bitmap CURRENT_STATION_BITMAP_COVER;
	static public Bitmap CURRENT_STATION_BITMAP_IMAGE;


}
