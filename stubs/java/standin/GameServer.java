/*
 * Stand-in for the game's server (minigame.example, app.example) and the tracking server
 * (track.example), which are not rebuilt: JDK only, HTTPS on 127.0.0.1:443 with the certificate
 * of stubs/standin.p12; stubs/hosts points the three names at this machine. It answers
 * - the mini-game's start (r?_r=minigame_start_android&uuid=...) with OK?id=<id>&c=<challenge>,
 *   an id and a challenge it makes and keeps; without a uuid, with NG (no id);
 * - the push registration (r?_r=gcm_register&uuid=...&regId=...), refused (400) without a uuid
 *   or an id, and the unregistration (r?_r=gcm_unregister&regId=...);
 * - the tracking SDKs' requests (/p/...) with OK;
 * and keeps every request it received, so a run can read them back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

	/** A request the server received. */
	public static final class Request {
		public final String host;
		public final String uri;
		public final String userAgent;

		Request(String host, String uri, String userAgent) {
			this.host = host;
			this.uri = uri;
			this.userAgent = userAgent;
		}

		@Override
		public String toString() {
			return "https://" + host + uri;
		}
	}

	private static final List<Request> received = new ArrayList<>();
	private static final Map<Long, String> challenges = new ConcurrentHashMap<>();
	private static final AtomicLong ids = new AtomicLong();
	private static final SecureRandom random = new SecureRandom();
	private static HttpsServer server;

	private GameServer() {
	}

	/** Starts the server once, with the key in the PKCS12 keystore (password changeit). */
	public static synchronized void start(String keystore) throws Exception {
		if (server != null) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", GameServer::handle);
		server.start();
	}

	/** @return the requests received so far, oldest first */
	public static List<Request> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** @return the challenge made for a start's id, null for an id it never made */
	public static String challenge(long id) {
		return challenges.get(id);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestHeaders().getFirst("Host"),
				exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null ? ""
						: "?" + exchange.getRequestURI().getRawQuery()),
				exchange.getRequestHeaders().getFirst("User-Agent"));
		synchronized (received) {
			received.add(request);
		}
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String route = query.getOrDefault("_r", "");
		int status = 200;
		String body = "OK";
		if (route.equals("minigame_start_android")) {
			if (query.getOrDefault("uuid", "").isEmpty()) {
				body = "NG";
			} else {
				long id = ids.incrementAndGet();
				StringBuilder challenge = new StringBuilder();
				for (int i = 0; i < 32; i++) {
					challenge.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
				}
				challenges.put(id, challenge.toString());
				body = "OK?id=" + id + "&c=" + challenge;
			}
		} else if (route.equals("gcm_register")) {
			status = query.getOrDefault("uuid", "").isEmpty() || query.getOrDefault("regId", "").isEmpty() ? 400 : 200;
		} else if (route.equals("gcm_unregister")) {
			status = query.getOrDefault("regId", "").isEmpty() ? 400 : 200;
		} else if (!exchange.getRequestURI().getPath().startsWith("/p/")) {
			status = 404;
		}
		byte[] bytes = (status == 200 ? body : "error " + status).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
