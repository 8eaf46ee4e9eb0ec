/*
 * Sends social center requests. compatiblePost builds the form from the entity on the calling
 * thread and posts it on a shared pool of daemon threads. It then hands the reply to one of the
 * SocialCallback methods, posted to the main thread through a Handler. A 200 reply must parse as a
 * JSON object; other statuses and unparseable bodies become server errors, and HttpRequest
 * failures become network errors.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.os.Handler;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualevel.gm99.crop.data.HttpRequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts a social center request (the entity as a form) off the main thread and hands the answer
 * back on the main thread: the whole reply {result, msg, data} when the server answered with JSON,
 * the server's trouble when it answered otherwise, or a network error when it could not be reached.
 */
public class SocialApi {
    private static final int TIMEOUT_MS = 15000;
    /**
     * Static, so every SocialApi instance shares it; a cached pool makes a thread per concurrent
     * request and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SocialApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface SocialCallback {
        void onNetworkError();

        void onServerError(String message);

        void onSocialSuccess(JSONObject jsonObject);
    }

    private final SocialCallback callback;

    public SocialApi(SocialCallback callback) {
        this.callback = callback;
    }

    public void compatiblePost(final String url, HttpRequestEntity entity) {
        final Map<String, String> form = entity.buildRequestEntityForSend();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    HttpRequest request = HttpRequest.post(url)
                            .connectTimeout(TIMEOUT_MS).readTimeout(TIMEOUT_MS).form(form);
                    // Reading the code completes the request; the body is read before the status
                    // check so a failing reply's text can go into the message.
                    final int code = request.code();
                    final String body = request.body();
                    if (request.ok()) {
                        final JSONObject reply = new JSONObject(body);
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                callback.onSocialSuccess(reply);
                            }
                        };
                    } else {
                        // For example a 404 with body "not found" reaches onServerError as "404
                        // not found".
                        answer = serverError(code + " " + body);
                    }
                } catch (HttpRequest.HttpRequestException e) {
                    // Connection failures and timeouts surface from HttpRequest as
                    // HttpRequestException.
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetworkError();
                        }
                    };
                } catch (JSONException e) {
                    // A 200 reply that is not a JSON object is reported with the parser's message.
                    answer = serverError(e.getMessage());
                }
                mainHandler.post(answer);
            }
        });
    }

    private Runnable serverError(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                callback.onServerError(message);
            }
        };
    }
}
