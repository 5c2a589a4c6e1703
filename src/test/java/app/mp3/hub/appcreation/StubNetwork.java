/*
 * Tests call server() before building the activity. The server is made once and the routing is set
 * once per JVM. Each call clears the request log, so a test sees only its own requests.
 */
package app.mp3.hub.appcreation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Paths;

import searchapi.SearchApiServer;

/**
 * The device's network in the tests: every http and https URL goes to the stubs/ search API
 * server, keeping its path and query.
 */
final class StubNetwork {
	private static final String PORT = "stubNetwork.port";
	private static SearchApiServer server;

	/** Starts the server once per class loader and points the JVM's URLs at it. */
	static synchronized SearchApiServer server() throws IOException {
		if (server == null) {
			server = new SearchApiServer(Paths.get("stubs/server/searchapi"));
			System.setProperty(PORT, String.valueOf(server.port()));
		}
		// The factory can be set only once per JVM, so the flag sits in a system property that
		// outlives this class's statics under a new class loader. The handler rereads the port on
		// each open.
		if (System.getProperty(PORT + ".routed") == null) {
			// Made before the factory is set, so it keeps the JDK's own http handler.
			URL jdkHttp = new URL("http://127.0.0.1/");
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
					: new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u) throws IOException {
							// Only the path and query survive, so https URLs reach the plain-http
							// server.
							return new URL(jdkHttp, "http://127.0.0.1:" + System.getProperty(PORT) + u.getFile())
									.openConnection();
						}
					});
			System.setProperty(PORT + ".routed", "true");
		}
		server.requests.clear();
		return server;
	}
}
