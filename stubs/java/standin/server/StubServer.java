// Stand-in for the publisher's servers (accounts, shop, game, social center, Snowball, events): one in-process
// HTTP server on a free loopback port. Every http and https request made through java.net.URL is sent to it as
// http://127.0.0.1:PORT/<host><path>?<query>; each area's endpoints are registered by its <Area>Api class.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final String PORT_PROPERTY = "standin.server.port";
    private static StubServer instance;
    /** Where each request's log line goes; the console prints them, tests keep them quiet. */
    public static volatile LogSink logSink;

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Setting> settings = new ConcurrentHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public interface Setting {
        String apply(String[] args);
    }

    public interface LogSink {
        void log(String line);
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in could not start", e);
            }
            instance.registerAreas();
            redirectUrls();
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(instance.port()));
        return instance;
    }

    public static StubServer get() {
        return start();
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private void registerAreas() {
        SnowballApi.register(this);
        AccountApi.register(this);
        GameApi.register(this);
        ShopApi.register(this);
        SocialCenterApi.register(this);
        EventsApi.register(this);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String localUrl(String hostAndPath) {
        return "http://127.0.0.1:" + port() + "/" + hostAndPath;
    }

    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    public void setting(String name, Setting setting) {
        settings.put(name, setting);
    }

    /** An operator's setting, as the console's `server <name> <args...>` gives it. */
    public String applySetting(String name, String[] args) {
        Setting setting = settings.get(name);
        if (setting == null) {
            return "no setting " + name + "; known: " + new ArrayList<>(settings.keySet());
        }
        return setting.apply(args);
    }

    /** The request lines logged so far, oldest first. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String uriPath = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String rest = uriPath.substring(1);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);
        Map<String, String> headers = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        Request request = new Request(exchange.getRequestMethod(), host, path, query == null ? "" : query,
                readAll(exchange.getRequestBody()), headers);
        Handler handler = routes.get(host + path);
        Response response;
        if (handler == null) {
            response = Response.status(404, "no such endpoint: " + host + path);
        } else {
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                response = Response.status(500, String.valueOf(e));
            }
        }
        String line = exchange.getRequestMethod() + " " + host + path + (request.query.isEmpty() ? "" : "?" + request.query)
                + " -> " + response.code;
        requestLog.add(line);
        LogSink sink = logSink;
        if (sink != null) {
            sink.log(line);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.data.length == 0 ? -1 : response.data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Sends every http and https URL to the stand-in, once per JVM. The loopback base is made before the factory
     * is set, so it keeps the JDK's own handler; the port is read at each request, so a later sandbox's server
     * is the one reached.
     */
    private static void redirectUrls() {
        final URL base;
        try {
            base = new URL("http://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final URLStreamHandler redirect = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                String port = System.getProperty(PORT_PROPERTY);
                String file = url.getFile().isEmpty() ? "/" : url.getFile();
                String target = isLoopback(url.getHost())
                        ? "http://127.0.0.1:" + (url.getPort() < 0 ? port : String.valueOf(url.getPort())) + file
                        : "http://127.0.0.1:" + port + "/" + url.getHost() + file;
                return new URL(base, target).openConnection();
            }
        };
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "http".equals(protocol) || "https".equals(protocol) ? redirect : null;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier class loader in this JVM; it reads the port property, so it reaches this server
        }
    }

    private static boolean isLoopback(String host) {
        return "127.0.0.1".equals(host) || "localhost".equals(host);
    }
}
