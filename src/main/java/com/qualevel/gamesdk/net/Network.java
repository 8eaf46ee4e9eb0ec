/*
 * Each verb takes a URL, headers and parameters, and returns nothing. Results come back only
 * through the callback's onSuccess or onFailure, and each implementation decides how the
 * parameters are encoded.
 */
package com.qualevel.gamesdk.net;

import java.util.Map;

/**
 * The HTTP verbs the SDK sends; each answers through a NetworkCallback.
 */
public interface Network {

    void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);
}
