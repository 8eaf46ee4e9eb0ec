package com.qualevel.gamesdk.callback;

import java.util.Map;

/** Share result: 1 with "postId", 0 with no data. */
public interface ShareCallback {
    /**
     * params is null on 0, so check the code before reading it.
     */
    void onResult(int stateCode, Map<String, String> params);
}
