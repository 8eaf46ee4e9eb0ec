package com.qualevel.gm99.crop.business;

import org.json.JSONObject;

/**
 * What a request task hands to its UI-thread step: flag 1 when there was no network, 2 when the
 * request ran (the response is null when it failed or was no JSON).
 */
public class UjoyResponse {
    /**
     * Starts at 0, neither 1 nor 2, until the task sets it.
     */
    private int flag;
    /**
     * Null when flag is 1 and when the request failed or gave no JSON.
     */
    private JSONObject response;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
