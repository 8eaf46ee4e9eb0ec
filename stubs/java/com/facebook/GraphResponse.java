// Stand-in for the Facebook Android SDK's GraphResponse: the status, body or error of a Graph
// request. The connection only carries the status code; nothing goes over the network.
package com.facebook;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GraphResponse {

    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    private GraphResponse(HttpURLConnection connection, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = connection;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    static GraphResponse ok(String path, JSONObject body) {
        return new GraphResponse(new StatusConnection(path, HttpURLConnection.HTTP_OK), body, null);
    }

    static GraphResponse error(String path, int code, String message) {
        return new GraphResponse(new StatusConnection(path, code), null, new FacebookRequestError(message));
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** A finished connection: only its status code is read. */
    private static final class StatusConnection extends HttpURLConnection {
        /**
         * The status code is set directly, and getResponseCode returns it without connecting,
         * whereas a real HttpURLConnection connects and reads the status line; connect and
         * disconnect do nothing here.
         */
        StatusConnection(String path, int code) {
            super(url(path));
            responseCode = code;
        }

        private static URL url(String path) {
            try {
                return new URL("https", "graph.facebook.com", "/" + path);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public void connect() throws IOException {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
