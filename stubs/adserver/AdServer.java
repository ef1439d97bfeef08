/*
 * Stand-in for the ad SDK's three ad servers (ad config, event log, sprinkle list) and the host of
 * the sprinkle images: a small local HTTP server on 127.0.0.1. Requests reach it when the system
 * property gp.server holds getUrl() (see HttpClientUtil).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {

	private final File dataDir;
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	/**
	 * GET serves the file of dataDir named by the last segment of the request path.
	 */
	public AdServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
						posts.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
						send(exchange, 200, "application/json", "{\"status\":1}".getBytes("UTF-8"));
					} else {
						String path = exchange.getRequestURI().getPath();
						String name = path.substring(path.lastIndexOf('/') + 1);
						File file = new File(dataDir, name);
						if (name.length() == 0 || !file.isFile()) {
							send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
						} else {
							String type = name.endsWith(".png") ? "image/png" : "application/json";
							send(exchange, 200, type, Files.readAllBytes(file.toPath()));
						}
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Each POSTed body, in the order received.
	 */
	public List<String> getPosts() {
		return posts;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
