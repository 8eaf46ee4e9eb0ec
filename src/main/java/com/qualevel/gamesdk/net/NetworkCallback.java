package com.qualevel.gamesdk.net;

/**
 * The answer of a Network call: the response body (or the saved file's path for a download), or a
 * failure.
 */
public interface NetworkCallback {

    /**
     * For a download, result is the saved file's path, not a body.
     */
    void onSuccess(String result);

    /**
     * A failure carries no reason and no body.
     */
    void onFailure();
}
