/*
 * Passed to sqSDKFacebookBind; declares no methods to call back.
 */
package com.qualevel.gamesdk.callback;

public interface BindCallback {
}
