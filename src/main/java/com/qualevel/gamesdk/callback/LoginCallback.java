package com.qualevel.gamesdk.callback;

import java.util.Map;

/** Login result: 1 with the user's data, 0 or 2 on failure (optional "msg"). */
public interface LoginCallback {
    /**
     * On failure, check that "msg" is present before reading it.
     */
    void onResult(int stateCode, Map<String, String> params);
}
