// Part of the server stand-in (see StubServer): one request as the app sent it.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Request {

    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final String body;
    private final Map<String, String> headers;

    Request(String method, String host, String path, String query, byte[] body, Map<String, String> headers) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.body = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        this.headers = headers;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The query's parameters and a form-urlencoded body's, decoded; the body's win on a clash. */
    public Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(query, params);
        String type = header("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        return params;
    }

    public JSONObject json() {
        try {
            return new JSONObject(body.trim().isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty() || text.trim().startsWith("{") || text.trim().startsWith("[")) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
