/*
 * Carries one request's target URL, the context it was built with and its parameter entity; the
 * constructor sets all three, and only the URL and the parameters have getters.
 */
package com.qualevel.gm99.crop.data;

import android.content.Context;

/** One request: the address and the parameters sent to it. */
public class RequestModel {
    private String requestUrl;
    private Context context;
    private HttpRequestEntity params;

    public RequestModel(String requestUrl, Context context, HttpRequestEntity params) {
        this.requestUrl = requestUrl;
        this.context = context;
        this.params = params;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public HttpRequestEntity getParams() {
        return params;
    }
}
