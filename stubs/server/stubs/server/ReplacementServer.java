/*
 * The replacement server: a stand-in for the app's server and its sign-in service, which cannot be had.
 * It is also the HTTP proxy that the app is pointed at (-Dhttp.proxyHost / -Dhttp.proxyPort), so it takes
 * requests in absolute form (GET http://api.shop.example/ajax/get_msg.do?type=11 HTTP/1.1) for any host,
 * and plain ones too, and answers each by its path: the app's own requests (AppApi), the mtop gateway
 * /rest/api3.do by its api parameter (MtopApi), pictures and the update package (Pictures). Every answer is
 * built from the seed data and state in ShopData.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

public class ReplacementServer {
    public static final int DEFAULT_PORT = 8787;
    private static final Pattern SIZE_SUFFIX = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$");

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopData data = new ShopData();
    private final AppApi app = new AppApi(data);
    private final MtopApi mtop = new MtopApi(data);
    private volatile boolean logging;

    /** One request as the handlers see it: query, form and multipart fields together in params. */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Headers headers;

        Request(String method, String host, String path, Headers headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
        }

        String param(String name) {
            return params.get(name);
        }

        String cookie(String name) {
            String cookies = headers.getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                        return c.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(Object value) {
            return new Response(200, "application/json;charset=utf-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String type, String text) {
            return new Response(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with a fresh seed data set on the port given (0: a free port). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The data and state behind the answers, for a test to look at or to set up. */
    public ShopData data() {
        return data;
    }

    /** Starts on the port given as argument or as -Dserver.port (exec.args would also reach the build's aapt step). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT);
        ReplacementServer server = start(port);
        server.logging = true;
        System.out.println("Replacement server running. Point the app at it with the JVM proxy setting:");
        System.out.println("  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
        System.out.println("Try: curl -x http://127.0.0.1:" + server.port()
                + " 'http://api.shop.example/guang/async_search.htm?q=%E6%8A%B1%E6%9E%95'");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            if (logging) {
                System.out.println(request.method + " http://" + request.host + request.path + " " + request.params.keySet());
            }
            synchronized (data) {
                response = route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.text(500, "text/plain;charset=utf-8", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * Unlike a real HTTP proxy, which forwards each absolute-form request to the host it names,
     * this one never connects onward: every host is answered from the handlers here, and a path
     * none of them matches gets a 404 from the proxy itself.
     */
    private Response route(Request r) {
        if (r.path.equals("/rest/api3.do")) {
            return mtop.handle(r);
        }
        Response response = app.handle(r);
        if (response != null) {
            return response;
        }
        if (r.path.endsWith(".apk")) {
            return new Response(200, "application/vnd.android.package-archive", Pictures.apk());
        }
        if (r.path.equals("/checkcode.png")) {
            String digits = data.captchas.get(r.param("id"));
            return digits == null ? notFound(r) : new Response(200, "image/png", Pictures.captchaPng(digits));
        }
        if (r.host.contains("cdn") || r.path.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return picture(r);
        }
        return notFound(r);
    }

    private static Response notFound(Request r) {
        return Response.text(404, "text/plain;charset=utf-8", "no such page: " + r.host + r.path);
    }

    /** A picture: an uploaded one as uploaded, any other a solid PNG of the size its suffix asks for. */
    private Response picture(Request r) {
        String base = r.path;
        int width = 120;
        int height = 120;
        Matcher m = SIZE_SUFFIX.matcher(base);
        if (m.find()) {
            width = Math.min(800, Integer.parseInt(m.group(1)));
            height = Math.min(800, Integer.parseInt(m.group(2)));
            base = base.substring(0, m.start());
        }
        byte[] uploaded = data.uploads.get(base);
        if (uploaded != null) {
            return new Response(200, "image/png", uploaded);
        }
        return new Response(200, "image/png", Pictures.solidPng(width, height, Pictures.colourOf(r.host + base)));
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost";
            }
        }
        int colon = host.indexOf(':');
        if (colon > 0 && uri.getHost() == null) {
            host = host.substring(0, colon);
        }
        Request r = new Request(exchange.getRequestMethod(), host, uri.getPath(), exchange.getRequestHeaders());
        addQuery(r.params, uri.getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.startsWith("multipart/")) {
                addMultipart(r, body, type);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                addQuery(r.params, new String(body, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static void addQuery(Map<String, String> params, String query) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Fields of a multipart/form-data body: text fields into params, file fields into files. */
    private static void addMultipart(Request r, byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            int partEnd = next < 0 ? body.length : next;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > partEnd) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = partEnd;
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    r.files.put(name, content);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
