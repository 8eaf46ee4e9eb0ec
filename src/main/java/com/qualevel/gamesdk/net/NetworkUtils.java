/*
 * Keeps one shared OkHttp client and sends GET, POST, PUT and DELETE requests asynchronously,
 * handing each outcome to a NetworkCallback. Every request method builds its Request through
 * getBuilderWithUrlAndHeader and then sendRequest, which reads the body as a string. GET puts the
 * parameters into the URL query, while POST, PUT and DELETE send them as a form body, or as a
 * multipart form with a PNG part. downloadFile streams a response to disk instead of reading it as
 * a string. Results are posted through mHandler, so callbacks run on the Looper thread that first
 * called getInstance rather than on OkHttp's worker threads.
 */
package com.qualevel.gamesdk.net;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils implements Network {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Created lazily by the first getInstance call and reused for every later call.
     */
    private static NetworkUtils mNetworkUtils;
    private static final int DEFAULT_TIMEOUT = 30;
    /**
     * Seconds, applied alike to the connect, read and write timeouts.
     */
    private int mTimeOut = DEFAULT_TIMEOUT;

    private OkHttpClient mOkHttpClient;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, and that thread
     * receives every posted callback.
     */
    private Handler mHandler = new Handler();

    private NetworkUtils() {
        // Builds the initial client, so mOkHttpClient is set before any request method can run.
        setTimeOut(mTimeOut);
    }

    public final static NetworkUtils getInstance() {
        if (mNetworkUtils == null) {
            mNetworkUtils = new NetworkUtils();
        }
        return mNetworkUtils;
    }

    /**
     * Replaces the whole client; calls already created keep the client they came from, and only
     * later requests use the new timeouts.
     */
    public void setTimeOut(int times) {
        mTimeOut = times;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mTimeOut, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * With null params, getUrlWithParams returns the url unchanged.
     */
    public void get(String url, NetworkCallback callback) {
        get(url, null, null, callback);
    }

    public void get(String url, Map<String, String> params, NetworkCallback callback) {
        get(url, null, params, callback);
    }

    @Override
    public void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        String urlWithParam = getUrlWithParams(url, params);
        Request request = getBuilderWithUrlAndHeader(urlWithParam, headers)
                .build();
        sendRequest(request, callback);
    }

    public void post(String url, Map<String, String> params, NetworkCallback callback) {
        post(url, null, params, callback);
    }

    /**
     * Builds a multipart form with every params entry as a text field, followed by content as an
     * image/png part named "pic". params is iterated without a null check, so callers must pass a
     * map.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, byte[] content, NetworkCallback callback) {
        // Named after the current millisecond clock; a clock value of 1234 gives "1234.png".
        String fileName = String.valueOf(System.currentTimeMillis()) + ".png";

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), content);
        MultipartBody.Builder filePartBuilder = new MultipartBody.Builder();
        filePartBuilder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            filePartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        RequestBody requestBody = filePartBuilder.addFormDataPart("pic", fileName, fileBody).build();

        Request request = getBuilderWithUrlAndHeader(url, headers)
                .post(requestBody)
                .build();
        sendRequest(request, callback);
    }


    @Override
    public void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        // A null or empty params map yields an empty form body.
        Request request = getBuilderWithUrlAndHeader(url, headers)
                .post(getFormBody(params))
                .build();
        sendRequest(request, callback);
    }

    public void put(String url, Map<String, String> params, NetworkCallback callback) {
        put(url, null, params, callback);
    }

    @Override
    public void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request request = getBuilderWithUrlAndHeader(url, headers)
                .put(getFormBody(params))
                .build();
        sendRequest(request, callback);
    }

    public void delete(String url, Map<String, String> params, NetworkCallback callback) {
        delete(url, null, params, callback);
    }

    @Override
    public void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request request = getBuilderWithUrlAndHeader(url, headers)
                .delete(getFormBody(params))
                .build();
        sendRequest(request, callback);
    }

    /**
     * 下载文件
     *
     * @param fileUrl
     * @param destFileDir
     */
    public void downloadFile(final String fileUrl, final String destFileDir, final NetworkCallback callback) {
        // 使用固定文件名，文件已存在时直接返回
        final File file = new File(destFileDir, "rewards.png");
        // The fixed name maps every fileUrl to the same file. Once it exists, later calls skip the
        // network and call onSuccess at once on the caller's thread, not through mHandler.
        if (file.exists())
            callback.onSuccess(file.getAbsolutePath());
        else {
            // Sends no headers and bypasses sendRequest, because the body is streamed to a file
            // rather than read as a string.
            Request request = getBuilderWithUrlAndHeader(fileUrl, null).build();
            Call call = mOkHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        // Turns a non-2xx status into an IOException, so it takes the same cleanup
                        // path as a read error.
                        if (!response.isSuccessful()) {
                            throw new IOException("download failed: " + response.code());
                        }
                        // OkHttp reports -1 when the length is unknown; the value is only logged.
                        long total = response.body().contentLength();

                        Log.d(TAG, "total------>" + total);
                        long current = 0;
                        is = response.body().byteStream();
                        // Creates or overwrites the file. A missing directory makes this throw,
                        // which reaches the catch block.
                        fos = new FileOutputStream(file);
                        // Copies at most 2048 bytes per read; a 5000-byte body might arrive as
                        // 2048, 2048 and 904, leaving current at 5000.
                        while ((len = is.read(buf)) != -1) {
                            current += len;
                            fos.write(buf, 0, len);
                            Log.d(TAG, "current------>" + current);
                        }
                        fos.flush();
                        // Success is posted only after every byte has been written and flushed.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(file.getAbsolutePath());
                            }
                        });
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        // Removes a partial file so a later call does not return it as an existing
                        // download.
                        file.delete();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    } finally {
                        // Closes both streams on every path; a close error is only logged, because
                        // the callback has already been posted.
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Common starting point for every request; the caller adds the HTTP method and body.
     */
    private Request.Builder getBuilderWithUrlAndHeader(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        addHeaders(builder, headers);
        return builder;
    }

    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private RequestBody getFormBody(Map<String, String> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return formBuilder.build();
    }

    private String getUrlWithParams(String url, Map<String, String> params) {
        //可以添加自己的共用 公共参数
        return parseMap2URLParams(url, params);
    }

    /**
     * Shared path for string responses.
     */
    private void sendRequest(Request request, final NetworkCallback callback) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body here on OkHttp's thread and passes only the string on. Any
                // status code, including an error status, reaches onSuccess.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Returns "" for an empty url and the url unchanged for null params; otherwise it appends each
     * pair URL-encoded.
     */
    private String parseMap2URLParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (params == null) {
            return url;
        }

        String str;
        Set<String> keySet = params.keySet();
        Iterator<String> it = keySet.iterator();
        // Uses "&" when the url already has a query, so "a?x=1" with {y: "2"} gives "a?x=1&y=2".
        str = url.contains("?") ? url + "&" : url + "?";
        try {
            while (it.hasNext()) {
                String key = it.next();
                // A null value becomes an empty one, so {k: null} adds "k=".
                String value = params.get(key) == null ? "" : params.get(key).toString();
                str += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
            }
        } catch (Exception e) {

        }

        // Drops the final separator; an empty map turns "a" into "a?", which becomes "a" again.
        return str.substring(0, str.length() - 1);
    }
}
