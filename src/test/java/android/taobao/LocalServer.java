/*
 * An in-process test HTTP server bound to loopback. A single root context sends every path to
 * handle, which chooses a branch by path alone and ignores the host, so proxy-style absolute URIs
 * work as well. url() builds the address that tests request, and stop shuts the server down at
 * once.
 */
package android.taobao;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local HTTP server for the framework's request tests, on a free port. /api answers an mtop
 * envelope whose data holds the query parameters (gzip when asked for), /redirect sends 302 to
 * /api with the same query, /error answers 500, /file serves FILE_SIZE bytes with "Range: bytes=N-".
 * It also answers absolute-URI (proxy) requests for any host.
 */
public class LocalServer {
	public static final int FILE_SIZE = 10000;

	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 makes the system choose a free port, so tests must ask port() or url(); backlog 0
		// uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context catches every path, so paths not listed fall through to the 500 branch.
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (path.equals("/redirect")) {
			// The raw query is copied without decoding, so /api receives exactly the encoding the
			// client sent.
			ex.getResponseHeaders().set("Location", "/api?" + query);
			// -1 means the response has no body.
			ex.sendResponseHeaders(302, -1);
		} else if (path.equals("/api")) {
			JSONObject data = new JSONObject();
			// Each key and value is URL-decoded as UTF-8, so "a=1&b=x%20y" gives data
			// {"a":"1","b":"x y"}.
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				try {
					data.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
			String json = "{\"api\":\"test.echo\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::调用成功\"],\"data\":" + data + "}";
			byte[] body = json.getBytes("UTF-8");
			String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
			// A substring test, so "gzip, deflate" also counts; the length sent is that of the
			// compressed bytes.
			if (enc != null && enc.contains("gzip")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(bos);
				gz.write(body);
				gz.close();
				body = bos.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			send(ex, 200, body);
		} else if (path.equals("/file")) {
			String range = ex.getRequestHeaders().getFirst("Range");
			// Drops the 6-character "bytes=" and the trailing "-": "bytes=4000-" gives 4000.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= FILE_SIZE) {
				// A start at or past the end gets 416 with no body.
				ex.sendResponseHeaders(416, -1);
			} else {
				byte[] body = new byte[FILE_SIZE - from];
				for (int i = 0; i < body.length; i++)
					body[i] = (byte) (from + i);
				// 206 only for a real offset; "bytes=0-" gets a plain 200.
				send(ex, from > 0 ? 206 : 200, body);
			}
		} else {
			send(ex, 500, "boom".getBytes("UTF-8"));
		}
		// Ends every branch, including those that send no body.
		ex.close();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// The headers and length must go out before the body is written.
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
