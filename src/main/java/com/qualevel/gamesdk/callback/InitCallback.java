package com.qualevel.gamesdk.callback;

import java.util.Map;

/** Result of SDK initialisation, sent to the game. */
public interface InitCallback {
    /**
     * Same shape as the login, purchase and share results: a state code and string params.
     */
    void onResult(int stateCode, Map<String, String> params);
}
