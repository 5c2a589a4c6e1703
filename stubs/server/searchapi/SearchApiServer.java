/*
 * Stand-in for the search API's server and for the web site the app's connectivity check asks,
 * neither of which can be reached here. It answers from catalogue.json beside it:
 * GET /tracks.json?q=WORDS gives the JSON array of the tracks whose title holds every word of q
 * (case ignored), GET / gives 200, GET /NAME.png gives that image from this folder, anything else
 * 404. Used by the tests only.
 */
package searchapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchApiServer {
	private final Path folder;
	private final HttpServer server;
	/** Each request's path and raw query, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public SearchApiServer(Path folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		Path file = folder.resolve(path.substring(1));
		requests.add(query == null ? path : path + "?" + query);
		try {
			if (path.equals("/")) {
				send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/tracks.json")) {
				send(exchange, 200, search(param(query, "q")).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/[\\w.-]+\\.png") && Files.isRegularFile(file)) {
				send(exchange, 200, Files.readAllBytes(file));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (JSONException e) {
			send(exchange, 500, new byte[0]);
		}
	}

	private JSONArray search(String q) throws IOException, JSONException {
		JSONArray catalogue = new JSONArray(Files.readString(folder.resolve("catalogue.json")));
		String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
		JSONArray found = new JSONArray();
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject track = catalogue.getJSONObject(i);
			String title = track.optString("title").toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : words) {
				all &= title.contains(word);
			}
			if (all) {
				found.put(track);
			}
		}
		return found;
	}

	/** The decoded value of a query parameter ('+' is a space), or "" when it is absent. */
	private static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
