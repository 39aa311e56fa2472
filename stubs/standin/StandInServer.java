/*
 * Stand-in for the three outside servers that ON Radio talks to, on 127.0.0.1 and a free port
 * (the app reaches it through Configs.JSON_URL and Configs.ITUNES_SEARCH_URL):
 * - the radio's web server: /stations.json (stubs/stations.json, its links pointing back here)
 *   and the station images /image/NAME.png;
 * - the stations' SHOUTcast/Icecast-style streams: /stream/NAME, audio-like bytes that, when asked
 *   with "Icy-MetaData: 1", carry the ICY header icy-metaint and a StreamTitle block after every
 *   icy-metaint bytes, the title playing now on stubs/playlists/NAME.txt (no playlist, no metadata);
 * - the iTunes song search: /search?entity=song&term=TERM over the catalogue stubs/songs.txt, and
 *   the artwork it names, /artwork/N/SIZExSIZEbb.png, at any size.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInServer {
	static final int META_INT = 8192;
	// a stream ends after this many intervals of audio
	static final int STREAM_INTERVALS = 16;

	private static final Pattern ARTWORK = Pattern.compile("/artwork/(\\d+)/(\\d+)x(\\d+)bb\\.png");

	private final Path folder;
	private final long songMillis;
	private final long started = System.currentTimeMillis();
	private final HttpServer server;
	private final AtomicInteger searchesAnswered = new AtomicInteger();

	// folder: the stubs/ folder with the data; songMillis: how long each title of a playlist plays
	public StandInServer(Path folder, long songMillis) throws IOException {
		this.folder = folder;
		this.songMillis = songMillis;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/stations.json", this::stations);
		server.createContext("/image/", exchange -> sendPng(exchange, exchange.getRequestURI().getPath().hashCode(), 100));
		server.createContext("/stream/", this::stream);
		server.createContext("/search", this::search);
		server.createContext("/artwork/", this::artwork);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int searchesAnswered() {
		return searchesAnswered.get();
	}

	private void stations(HttpExchange exchange) throws IOException {
		String json = Files.readString(folder.resolve("stations.json")).replace("{base}", url());
		send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void stream(HttpExchange exchange) throws IOException {
		String station = exchange.getRequestURI().getPath().substring("/stream/".length());
		Path playlistFile = folder.resolve("playlists").resolve(station + ".txt");
		List<String> playlist = Files.isRegularFile(playlistFile) ? lines(playlistFile) : null;
		boolean withMeta = playlist != null && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));

		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", station);
		if (withMeta) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
		}
		exchange.sendResponseHeaders(200, 0);

		byte[] audio = new byte[META_INT];
		Random random = new Random(station.hashCode());
		try (OutputStream body = exchange.getResponseBody()) {
			// Ends after 16 intervals, 131072 bytes of audio, where a live station's stream does
			// not end.
			for (int interval = 0; interval < STREAM_INTERVALS; interval++) {
				random.nextBytes(audio);
				body.write(audio);
				if (withMeta) {
					// Every block repeats the title, unlike Icecast and SHOUTcast, which send a
					// zero length byte while the title is unchanged.
					String title = playlist.get((int) ((System.currentTimeMillis() - started) / songMillis % playlist.size()));
					body.write(metaBlock("StreamTitle='" + title + "';"));
				}
			}
		} catch (IOException listenerLeft) {
			// the player read what it wanted and closed the connection
		}
	}

	// one length byte (in blocks of 16 bytes), then the text padded with zeros
	static byte[] metaBlock(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int blocks = (bytes.length + 15) / 16;
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(bytes, 0, block, 1, bytes.length);
		return block;
	}

	private void search(HttpExchange exchange) throws IOException {
		String term = "";
		String query = exchange.getRequestURI().getRawQuery();
		// Only term is read. entity, which the iTunes search uses to choose the kind of result, is
		// ignored.
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("term=")) {
				term = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
			}
		}
		List<String> wanted = words(term);
		List<String> catalogue = lines(folder.resolve("songs.txt"));
		List<String> results = new ArrayList<>();
		for (int index = 0; index < catalogue.size(); index++) {
			String[] song = catalogue.get(index).split(" - ", 2);
			if (!wanted.isEmpty() && words(catalogue.get(index)).containsAll(wanted)) {
				results.add("{\"artistName\":" + quote(song[0]) + ",\"trackName\":" + quote(song[1])
						+ ",\"artworkUrl100\":" + quote(url() + "/artwork/" + index + "/100x100bb.png") + "}");
			}
		}
		String json = "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
		send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		searchesAnswered.incrementAndGet();
	}

	private void artwork(HttpExchange exchange) throws IOException {
		Matcher matcher = ARTWORK.matcher(exchange.getRequestURI().getPath());
		if (!matcher.matches() || !matcher.group(2).equals(matcher.group(3)) || Integer.parseInt(matcher.group(2)) > 1200) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		sendPng(exchange, Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
	}

	// a square PNG of one colour chosen by seed
	private static void sendPng(HttpExchange exchange, int seed, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<String> lines(Path file) throws IOException {
		List<String> lines = new ArrayList<>(Files.readAllLines(file));
		lines.removeIf(String::isBlank);
		return lines;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		words.removeIf(String::isEmpty);
		return words;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
