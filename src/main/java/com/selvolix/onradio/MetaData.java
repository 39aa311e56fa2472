package com.selvolix.onradio;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the title of the playing station from the ICY metadata of its stream (SHOUTcast / Icecast).
public class MetaData {
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final URL streamURL;

	public MetaData() throws MalformedURLException {
		streamURL = new URL(Configs.CURRENT_STATION_URL);
	}

	// The StreamTitle of the next metadata block, null when the stream sends none.
	public String getStreamTitle() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) streamURL.openConnection();
		// Without this request header an ICY server sends no icy-metaint header and no metadata
		// blocks, so the title comes back null.
		connection.setRequestProperty("Icy-MetaData", "1");
		try {
			String metaInt = connection.getHeaderField("icy-metaint");
			if (metaInt == null) {
				return null;
			}

			DataInputStream stream = new DataInputStream(connection.getInputStream());
			// Skips the first icy-metaint bytes of audio; the metadata block starts right after
			// them. A header that is not a number throws NumberFormatException.
			stream.readFully(new byte[Integer.parseInt(metaInt.trim())]);
			// The length byte counts 16-byte blocks: 3 reads 48 bytes, and 0 reads none, which
			// finds no title.
			byte[] metaData = new byte[stream.readUnsignedByte() * 16];
			stream.readFully(metaData);

			Matcher title = STREAM_TITLE.matcher(new String(metaData, StandardCharsets.UTF_8));
			return title.find() ? title.group(1) : null;
		} finally {
			connection.disconnect();
		}
	}
}
