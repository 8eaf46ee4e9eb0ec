package com.qualevel.gamesdk.callback;

import java.util.Map;

/** Purchase result: 1 with "productId", 0 with "msg". */
public interface PurchaseCallback {
    /**
     * Read "productId" only on 1; a 0 result carries "msg" instead.
     */
    void onResult(int stateCode, Map<String, String> params);
}
