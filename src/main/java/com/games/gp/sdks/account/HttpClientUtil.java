package com.games.gp.sdks.account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpClientUtil {

	/**
	 * Milliseconds: a connect slower than 10 s, or a read that waits more than 15 s for data,
	 * throws a SocketTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * When the system property gp.server is set, e.g. "http://127.0.0.1:8123", the request goes
	 * to that scheme, host and port instead, with the URL's own path and query.
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("gp.server");
		if (server != null && !"".equals(server)) {
			URL base = new URL(server);
			// A server without a port gives -1, so the scheme's default port is used. getFile
			// keeps the path and query but drops any fragment.
			target = new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	public static String getString(String url) throws Exception {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	public static JSONObject getJSON(String url) throws Exception {
		return new JSONObject(getString(url));
	}

	public static String sendPost(String url, String body) throws Exception {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			try {
				// The bytes are UTF-8 to match the charset named in Content-Type.
				os.write(body.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	// A status other than 2xx throws, so callers treat it as a failed request.
	private static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
		return readText(conn.getInputStream());
	}

	/**
	 * Reads the stream to its end as UTF-8 text, then closes it.
	 */
	public static String readText(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens once at the end, so a multibyte character split across two
			// 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
