/*
 * Sends a JSON body by HTTP POST with an app key header and hands the response text, or the
 * failure text, to a callback. It is a Runnable, so it can run on a background thread, and the
 * callback runs on whichever thread executes it. The body is written first and the full response
 * is then read line by line; exactly one callback argument is non-null.
 */
package com.dranomex.android_sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest implements Runnable {
    public static final int READ_TIMEOUT = 30 * 1000;
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    private String targetUrl;
    private String postData;
    private SnowballSDK.OnServerResponseListener onServerResponseListener;
    private String appKey;

    public HttpRequest(String appKey, String targetUrl, String postData, SnowballSDK.OnServerResponseListener onServerResponseListener) {
        this.appKey = appKey;
        this.targetUrl = targetUrl;
        this.postData = postData;
        this.onServerResponseListener = onServerResponseListener;
    }

    @Override
    public void run() {
        doPostRequest(appKey, targetUrl, postData, onServerResponseListener);
    }

    public void doPostRequest(String appkey, String targetUrl, String postData, SnowballSDK.OnServerResponseListener onServerResponseListener) {
        // Length is measured on the same default-charset bytes written below, so Content-Length
        // matches what is sent even for non-ASCII text.
        int body_length = postData.getBytes().length;

        HttpURLConnection connection = null;
        try {
            URL target = new URL(targetUrl);
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Caching is off and both input and output are on, because this connection writes a
            // body and then reads a reply.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //Send request
            connection.setRequestProperty("Content-Type",
                            "application/json");
            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(body_length));
            connection.setRequestProperty("Authorization","AppKey " + appKey);

            // Writing the body must happen before getInputStream, which sends the request and
            // waits for the reply.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData.getBytes());
            wr.flush();
            wr.close();

            //Read Response from Server
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();
            // Each line gets "\n" appended, so the collected text always ends with a newline when
            // the body is not empty.
            while ((inputLine = rd.readLine()) != null) {
                response.append(inputLine + "\n");
            }
            rd.close();
            // The listener is called before the reply is logged, so a listener that throws
            // prevents the log line.
            onServerResponseListener.onServerResponse(null, response.toString());
            Log.i("com.dranomex.sdk", response.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Error statuses make getInputStream throw, so they are reported here as exception
            // text with a null body.
            onServerResponseListener.onServerResponse(e.toString(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
