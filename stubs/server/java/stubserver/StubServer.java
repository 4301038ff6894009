// Server stand-in: a small working replacement of the app's server, https on port 443 of this
// machine, answering by path and parameters whatever the host. Start: see README.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public interface Api {
		/** the reply: a Map (written as JSON) or the text itself */
		Object answer(Call call) throws Exception;
	}

	/** one request: its parameters (query and form), host and the session's user */
	public static class Call {
		public final Map<String, String> params = new HashMap<>();
		public String host;
		public String method;
		/** the user of the session_token, or null */
		public String uid;

		public String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** an absolute URL of this server for a path */
		public String url(String path) {
			return "https://" + host + path;
		}
	}

	private static final Map<String, Api> routes = new HashMap<>();
	public static Store store;

	public static void route(String path, Api api) {
		routes.put(path, api);
	}

	static {
		Accounts.register();
		Relations.register();
		Reset.register();
		Posts.register();
		Polls.register();
		Feed.register();
		Friends.register();
		Albums.register();
		Blogs.register();
	}

	public static void main(String[] args) throws Exception {
		start(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"));
		System.out.println("[stub] serving https on " + (args.length > 0 ? args[0] : "127.0.0.1") + ":443");
	}

	/** starts the stand-in on that address unless one already answers there */
	public static synchronized void ensure(InetAddress address) throws Exception {
		try (Socket probe = new Socket(address, 443)) {
			return;
		} catch (IOException notRunning) {
			start(address);
		}
	}

	public static void start(InetAddress address) throws Exception {
		Path dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
		store = new Store(dir.resolve("seed.txt"));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(dir.resolve("stub.p12").toFile())) {
			keys.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", StubServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call();
			call.method = exchange.getRequestMethod();
			call.host = exchange.getRequestHeaders().getFirst("Host");
			parse(exchange.getRequestURI().getRawQuery(), call.params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.ISO_8859_1), call.params);
			call.uid = store.session(call.p("session_token"));
			String path = exchange.getRequestURI().getPath();
			System.out.println("[stub] " + call.method + " " + path + " " + call.params.keySet());
			if (path.startsWith("/img/")) {
				send(exchange, 200, "image/png", image(path.substring(5)));
				return;
			}
			Api api = routes.get(path);
			if (api == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply = api.answer(call);
			String text = reply instanceof String ? (String) reply : Json.write(reply);
			send(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** an uploaded picture, or for "RRGGBB.png" a square of that colour */
	private static byte[] image(String name) throws IOException {
		byte[] uploaded = store.images.get(name);
		if (uploaded != null)
			return uploaded;
		int rgb = Integer.parseInt(name.replace(".png", ""), 16);
		int size = 64;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished())
			data.write(buffer, 0, deflater.deflate(buffer));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] head = type.getBytes(StandardCharsets.US_ASCII);
		png.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		png.write(head);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(head);
		crc.update(data);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
