// Stand-in for the app's backend HTTP API: a loopback server for tests and the start command.
package com.drariren.me.news.stub;

import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The core: server, the alldata protocol (Base64(DES(JSON)) both ways) and the route registry.
 * Each area class registers its endpoints; add a new area to {@link #AREAS}.
 * start() also sets the system properties tm.ip and tm.upload that TMConfig reads, so it must
 * run before TMConfig is loaded.
 */
public class Backend {

	private static final Area[] AREAS = {new AppApi(), new AccountApi(), new NewsApi(), new MoneyApi(),
			new ProfileApi(), new TaskApi(), new MissionApi(), new DailyApi(), new MessageApi()};

	private static HttpServer server;
	private static ExecutorService pool;
	private static Store store;
	/** the port of the previous run: a restart keeps the base URL that TMConfig has already read */
	private static int lastPort;
	private static final Map<String, Handler> routes = new HashMap<>();

	/**
	 * Starts with fresh seed data on a free port (after a stop(), on the previous port if it is
	 * still free); returns the base URL (ends with '/').
	 */
	public static synchronized String start() {
		if (lastPort == 0) {
			// a port reserved by the build (tm.ip = http://127.0.0.1:port/), so TMConfig and the server agree
			lastPort = Math.max(0, java.net.URI.create(System.getProperty("tm.ip", "http://localhost/")).getPort());
		}
		if (server == null && lastPort != 0) {
			try {
				return start(lastPort);
			} catch (IllegalStateException e) {
				// taken meanwhile: any free port
			}
		}
		return start(0);
	}

	public static synchronized String start(int port) {
		if (server != null) {
			return store.base;
		}
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer s = HttpServer.create(new InetSocketAddress(loopback, port), 0);
			String host = loopback.getHostAddress();
			if (host.contains(":")) {
				host = "[" + host + "]";
			}
			lastPort = s.getAddress().getPort();
			String base = "http://" + host + ":" + lastPort + "/";
			store = new Store(readData(), base);
			routes.clear();
			for (Area area : AREAS) {
				area.register(routes);
			}
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(pool);
			s.createContext("/", Backend::serve);
			s.start();
			server = s;
			System.setProperty("tm.ip", base);
			System.setProperty("tm.upload", base + Uploads.PATH);
			log("listening on " + base);
			return base;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			store = null;
		}
	}

	public static synchronized String url() {
		return store == null ? null : store.base;
	}

	/** The state of the running stand-in (tests may read or change it; lock on it while doing so). */
	public static synchronized Store store() {
		return store;
	}

	/** The last SMS or voice code sent to this phone, or null. */
	public static String lastCode(String phone) {
		Store s = store();
		if (s == null) {
			return null;
		}
		synchronized (s) {
			return s.lastCode(phone);
		}
	}

	private static String readData() throws IOException {
		File file = new File("stubs/backend/data.json");
		if (file.isFile()) {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		InputStream in = Backend.class.getResourceAsStream("/data.json");
		if (in == null) {
			throw new IOException("data file not found: " + file.getAbsolutePath());
		}
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static void serve(HttpExchange ex) throws IOException {
		Store s = store;
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if ("GET".equals(ex.getRequestMethod())) {
				Uploads.get(s, path, ex);
			} else if (Uploads.PATH.equals(path)) {
				Uploads.upload(s, ex);
			} else {
				call(s, path, ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void call(Store s, String path, HttpExchange ex) throws Exception {
		Handler handler = routes.get(path);
		if (handler == null) {
			log("POST " + path + " -> 404 (no such endpoint)");
			send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> form = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		JSONObject in;
		try {
			String alldata = form.get("alldata");
			in = alldata == null ? new JSONObject() : new JSONObject(TMStringUtils.DES.decrypt(Base64.decode(alldata)));
		} catch (IOException | JSONException e) {
			log("POST " + path + " -> 400 (" + e + ")");
			send(ex, 400, "text/plain; charset=utf-8", "bad alldata".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject out;
		synchronized (s) {
			try {
				out = handler.handle(new Call(path, in, s));
			} catch (Reply r) {
				out = r.body;
			}
		}
		log("POST " + path + " -> status " + out.optInt("status") + " " + out.optString("msg"));
		String alldata = Base64.encodeBytes(TMStringUtils.DES.encrypt(out.toString().getBytes(StandardCharsets.UTF_8)));
		sendJson(ex, new JSONObject().put("alldata", alldata));
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	/** Runs the stand-in alone: optional port argument (default: a free port). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		start(port);
		Thread.currentThread().join();
	}
}
