/*
 * Reads the whole response of a GET as UTF-8 text, gives up after 10 seconds connecting or waiting
 * for data, and disconnects on every path.
 */
package app.mp3.hub.appcreation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web API's answer as text. Blocking, so call it only off the main thread.
 */
public class JsonParse {

	/**
	 * GETs the url and returns the body; a failed request gives "", which no JSON parser accepts.
	 */
	public String getJSON(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips line endings, so each line gets '\n' back and a non-empty
					// body always ends in one.
					sb.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
			return sb.toString();
		} catch (IOException e) {
			// getInputStream also throws here for status codes of 400 and up.
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
