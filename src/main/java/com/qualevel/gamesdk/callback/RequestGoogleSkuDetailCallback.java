/*
 * Passed to sqSDKRequestGoogleSkuDetail; declares no methods to call back.
 */
package com.qualevel.gamesdk.callback;

public interface RequestGoogleSkuDetailCallback {
}
