// Stand-in for the app's servers, which can't be had here: one small HTTPS/HTTP server that answers
// every address of util.ServerURL that the app calls. Replies are computed from data.json (beside
// this file) and from what earlier requests stored; the app's host names reach it through
// stubs/hosts (-Djdk.net.hosts.file) and trust its certificate through -Djavax.net.ssl.trustStore.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	/** System property set once the server runs (a property, as Robolectric loads classes once per sandbox). */
	static final String STARTED = "stub.server.started";
	static final Gson GSON = new Gson();
	/** The key of the app's util.AESOperator, which decrypts the url_WaitBusLine replies. */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	/** One address: the reply body to a request. */
	interface Api {
		String answer(Req q) throws Exception;
	}

	/** The request's parameters, from the query string and the form body. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		boolean post;

		/** "" when absent. */
		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}
	}

	/** The app's addresses by path, whatever the host (paths of the three bases don't overlap). */
	static final Map<String, Api> ROUTES = new HashMap<String, Api>();
	static File dir;

	/** Starts the server once per JVM; later calls return at once. */
	public static void start() {
		if (System.getProperties().putIfAbsent(STARTED, "true") != null) {
			return;
		}
		try {
			dir = new File(System.getProperty("stub.server.dir", "stubs/server"));
			JsonObject data = GSON.fromJson(new InputStreamReader(new FileInputStream(new File(dir, "data.json")),
					StandardCharsets.UTF_8), JsonObject.class);
			Transit transit = new Transit(data);
			transit.register(ROUTES);
			new CustomBus(data).register(ROUTES);
			new MapService(transit).register(ROUTES);
			SSLContext ssl = sslContext();
			// IP_MAIN, IP_MAIN_WifiMobileLbs and IP_CUSTOMBUS (https, default port), the map services of IP_MAP
			// and IP_MAP_TEMP (https, same certificate)
			for (int port : new int[] { 443, 11229, 20521 }) {
				https(port, ssl, "/", StubServer::route);
			}
			// The time host of HttpUtils.getBaiduDatetime: read for the Date header each reply carries.
			http(80, "/", new HttpHandler() {
				public void handle(HttpExchange ex) {
					reply(ex, 200, "text/html;charset=UTF-8", new byte[0]);
				}
			});
		} catch (Exception e) {
			System.getProperties().remove(STARTED);
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in server: https on 443, 11229 and 20521, http on 80 (127.0.0.1)");
	}

	static HttpsServer https(int port, SSLContext ssl, String context, HttpHandler handler) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(context, handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static HttpServer http(int port, String context, HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext(context, handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** The keytool-made key of build-res.sh; Conscrypt's provider where Robolectric runs (it puts Conscrypt first). */
	static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stub.server.keystore", "target/stubs/server.p12");
		char[] password = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(path);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl;
		try {
			ssl = SSLContext.getInstance("TLS",
					(Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
		} catch (ClassNotFoundException e) {
			ssl = SSLContext.getInstance("TLS");
		}
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static void route(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) { // images named in the data (ads, news, buses)
				File file = new File(dir, path.substring(5));
				if (file.isFile() && !path.contains("..")) {
					reply(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
				} else {
					reply(ex, 404, "text/plain", new byte[0]);
				}
				return;
			}
			Api api = ROUTES.get(path);
			if (api == null) {
				reply(ex, 404, "text/plain", "no such address".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req q = new Req();
			q.post = "POST".equals(ex.getRequestMethod());
			parse(ex.getRequestURI().getRawQuery(), q.params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			parse(new String(body.toByteArray(), StandardCharsets.UTF_8), q.params);
			String answer = api.answer(q);
			reply(ex, 200, (answer.startsWith("<") ? "text/html" : "text/plain") + ";charset=UTF-8",
					answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** A JSON object with the given keys and values, in order. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static String json(Object o) {
		return GSON.toJson(o);
	}

	/** As util.AESOperator decrypts: AES/ECB/PKCS5Padding, the key's first 16 bytes, Base64 text. */
	static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
