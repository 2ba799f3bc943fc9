package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for every outside host the app calls (the Korean and English backends, the legacy
 * /yeyak pages, the congestion, beacon, logging, public rail, bus and image hosts). The JVM maps
 * their names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/standin/server/hosts); this server answers
 * on port 80 and on 443 with the certificate build/standin-cert.sh makes. Answers are computed by
 * Api from data.txt and from what the app posted.
 */
public class StandInServer {

	public static HttpServer http;
	public static HttpsServer https;
	public static Api api;

	/**
	 * Starts both listeners; later calls do nothing. Robolectric loads this class once per sandbox (a
	 * test with another graphics mode gets its own), and the ports are the JVM's: a copy that finds
	 * another copy's listeners stops them and listens itself, keeping its own data.
	 */
	public static synchronized void start() {
		java.util.Properties jvm = System.getProperties();
		if (api != null && jvm.get("standin.owner") == StandInServer.class) return;
		if (jvm.get("standin.stop") instanceof Runnable) ((Runnable) jvm.get("standin.stop")).run();
		try {
			if (api == null) api = new Api(Data.load());
			InetAddress address = address();
			http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("standin.http.port", 80)), 50);
			http.createContext("/", StandInServer::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();

			String store = System.getProperty("standin.keystore", "target/standin/server.p12");
			char[] pass = System.getProperty("standin.keystore.password", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("standin.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StandInServer::handle);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			jvm.put("standin.owner", StandInServer.class);
			jvm.put("standin.stop", (Runnable) () -> {
				http.stop(0);
				https.stop(0);
			});
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** The loopback address the hosts file (-Djdk.net.hosts.file) maps the app's host names to. */
	static InetAddress address() throws Exception {
		String file = System.getProperty("jdk.net.hosts.file");
		if (file != null) {
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					return InetAddress.getByName(line.trim().split("\\s+")[0]);
				}
			}
		}
		return InetAddress.getLoopbackAddress();
	}

	public static void main(String[] args) {
		start();
	}

	static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "";
			host = host.replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String text = null;
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			} else if (type == null || !type.startsWith("multipart/")) {
				text = new String(body, StandardCharsets.UTF_8);
			}
			Api.Reply r = api.answer(host, path, params, text, body, type);
			if (r == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, r.type, r.bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}
}
