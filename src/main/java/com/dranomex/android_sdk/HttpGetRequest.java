/*
 * Sends an HTTP GET with an app key header to a URL plus query string and passes the response
 * body, or the failure text, to a callback. As a Runnable it can be handed to a thread, and the
 * callback then runs on that same thread. Exactly one of the callback's two arguments is non-null:
 * the error on failure, the body on success.
 */
package com.dranomex.android_sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetRequest implements Runnable {
    public static final int READ_TIMEOUT = 30 * 1000;
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    private String targetUrl;
    private String query;
    private SnowballSDK.OnServerResponseListener onServerResponseListener;
    private String appKey;

    public HttpGetRequest(String appKey, String targetUrl, String query, SnowballSDK.OnServerResponseListener onServerResponseListener) {
        this.appKey = appKey;
        this.targetUrl = targetUrl;
        this.query = query;
        this.onServerResponseListener = onServerResponseListener;
    }

    @Override
    public void run() {
        // Runs the request on the calling thread with the values passed to the constructor.
        doGetRequest(appKey, targetUrl, query, onServerResponseListener);
    }

    public void doGetRequest(String appkey, String targetUrl, String query, SnowballSDK.OnServerResponseListener onServerResponseListener) {
        // The query is appended after "?" without any encoding, so the caller must pass
        // an already encoded string. For example, "a=1&b=2" gives targetUrl?a=1&b=2.
        String urlGet = targetUrl + "?" + query;

        HttpURLConnection connection = null;
        InputStream genericInputStream = null;

        try {
            URL url = new URL(urlGet);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Both timeouts are 30,000 ms, so a connect or read that hangs fails after 30 seconds
            // and goes to the IOException branch.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
            connection.setRequestProperty("Authorization", "AppKey " + appKey);

            connection.connect();
            BufferedReader inBuffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            genericInputStream = connection.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(genericInputStream));
            StringBuilder sb = new StringBuilder();
            String inputLine = "";
            // Each line read gets a "\n" appended, so a two-line body "a\r\nb" comes back as
            // "a\nb\n" with line endings normalized.
            do {
                inputLine = in.readLine();
                if (inputLine != null) {
                    sb.append(inputLine + "\n");
                }
            } while (inputLine != null);
            in.close();
            inBuffer.close();
            // Success path: error argument null, body is the collected text.
            onServerResponseListener.onServerResponse(null, sb.toString());
        } catch (IOException ie) {
            // HttpURLConnection throws from getInputStream for error statuses such as 404, so
            // those replies also land here and the listener gets only the exception text.
            ie.printStackTrace();
            onServerResponseListener.onServerResponse(ie.toString(), null);
        } finally {
            // The connection is released whether the request succeeded or failed.
            if (connection != null) connection.disconnect();
        }
    }
}
